/*
 * greenDAO entity for one common contact, a name and a phone, kept per device mac. It is
 * Serializable so a contact can be written whole into a Bundle or a stream.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import java.io.Serializable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Common contact kept for a device.
 */
@Entity
public class ContactsData implements Serializable {
    /**
     * Fixed so serialized contacts still read back after compatible changes to the class's fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Nullable so a new contact can leave its key for greenDAO to assign on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    private String name;
    private String phone;

    public ContactsData(Long id, String mac, String name, String phone) {
        this.id = id;
        this.mac = mac;
        this.name = name;
        this.phone = phone;
    }

    public ContactsData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
