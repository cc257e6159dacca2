package com.obvelio.fundo;

/**
 * The FunDo SDK's name for {@link com.obvelio.utils.VersionUtils}.
 */
public class VersionUtils extends com.obvelio.utils.VersionUtils {
}
