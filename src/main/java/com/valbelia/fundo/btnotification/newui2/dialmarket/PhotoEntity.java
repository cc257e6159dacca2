/*
 * A Serializable holder for one public, mutable path string.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import java.io.Serializable;

public class PhotoEntity implements Serializable {
    public String path;
}
