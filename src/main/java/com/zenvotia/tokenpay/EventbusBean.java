package com.zenvotia.tokenpay;

/**
 * Event posted on EventBus: MainActivity opens the payment result for type "JPush".
 */
public class EventbusBean {
    private String type;
    private String data;

    public EventbusBean(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
