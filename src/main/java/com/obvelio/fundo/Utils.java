package com.obvelio.fundo;

import java.nio.charset.Charset;

/**
 * Constants of the FunDo SDK.
 */
public class Utils {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
