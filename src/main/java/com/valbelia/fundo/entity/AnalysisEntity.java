package com.valbelia.fundo.entity;

/**
 * One row of a report's analysis list: name, then value and unit, then an optional second value
 * and unit (e.g. "7 h 30 min").
 */
public class AnalysisEntity {
    public int id;
    public int analysisType;
    public String name;
    public String value;
    public String unit;
    public String valueAppend;
    public String unitAppend;

    public int analysisType() {
        return analysisType;
    }
}
