package com.obvelio.fundo.dfu.internal.scanner;

/**
 * Before Android 5.0: the same search; the link finds devices within reach alike on every version.
 */
public class BootloaderScannerJB extends BootloaderScannerLollipop {
}
