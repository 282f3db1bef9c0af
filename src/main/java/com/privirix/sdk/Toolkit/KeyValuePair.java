package com.privirix.sdk.Toolkit;

import org.apache.http.message.BasicNameValuePair;

public class KeyValuePair extends BasicNameValuePair {

    public KeyValuePair(String name, String value) {
        super(name, value);
    }
}
