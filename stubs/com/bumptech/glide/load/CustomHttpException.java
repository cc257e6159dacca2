// Stand-in for the patched Glide's CustomHttpException (not in the served Glide 4.11): an HTTP
// failure, its status and address in the message.
package com.bumptech.glide.load;

import java.io.IOException;

public class CustomHttpException extends IOException {

    public CustomHttpException(String message) {
        super(message);
    }
}
