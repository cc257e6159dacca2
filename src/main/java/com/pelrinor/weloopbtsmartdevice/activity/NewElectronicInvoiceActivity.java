/*
 * Opens the electronic invoice screen, handing its title string to the base activity's
 * setTitleContentView and adding nothing of its own.
 */
package com.pelrinor.weloopbtsmartdevice.activity;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 电子发票: the invoice code the watch shows.
 */
public class NewElectronicInvoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_elec_invoice);
    }
}
