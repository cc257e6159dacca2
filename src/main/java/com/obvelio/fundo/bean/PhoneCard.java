package com.obvelio.fundo.bean;

/**
 * 手机联系人: a name and a phone number.
 */
public class PhoneCard {
    public String name;
    public String number;

    public PhoneCard(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
