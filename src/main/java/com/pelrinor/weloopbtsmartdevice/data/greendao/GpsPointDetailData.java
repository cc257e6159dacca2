/*
 * greenDAO entity for a sport track point that holds only its autoincrement id; a null id lets the
 * key be assigned on insert.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Point of a sport track.
 */
@Entity
public class GpsPointDetailData {
    @Id(autoincrement = true)
    private Long id;

    public GpsPointDetailData(Long id) {
        this.id = id;
    }

    public GpsPointDetailData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
