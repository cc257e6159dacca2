// Stand-in for the patched FileDownloader's CustomException (not in the served FileDownloader
// 1.7.7): a download failure with its message in a public field.
package com.liulishuo.filedownloader.exception;

public class CustomException extends Exception {
    public String message;

    public CustomException(String message) {
        super(message);
        this.message = message;
    }
}
