package com.valbelia.fundo.view.menstrual;

/**
 * What a day of the menstrual calendar is: 1 period, 2 predicted period, 3 fertile (pregnancy
 * risk; the ovulation day is one of these), 4 safe.
 */
public class SchemeData {
    private int schemeType;
    private boolean ovulation;

    public SchemeData(int schemeType, boolean ovulation) {
        this.schemeType = schemeType;
        this.ovulation = ovulation;
    }

    public int getSchemeType() {
        return schemeType;
    }

    public boolean isOvulation() {
        return ovulation;
    }
}
