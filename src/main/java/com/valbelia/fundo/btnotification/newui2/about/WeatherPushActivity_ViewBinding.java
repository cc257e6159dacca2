/*
 * Connects the weather push screen's inputs, labels and layout group to fields of a
 * WeatherPushActivity and routes clicks on the push button and the back icon to its onClick, in
 * the form ButterKnife generates. The constructor looks up and casts each view under the given
 * root and keeps the two clickable views so unbind can detach their listeners. unbind clears every
 * field and listener once and throws on a second call.
 */
package com.valbelia.fundo.btnotification.newui2.about;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.valbelia.fundo.btnotification.R;

public class WeatherPushActivity_ViewBinding implements Unbinder {
  private WeatherPushActivity target;

  /**
   * Kept only so unbind can remove the listener from the push button.
   */
  private View pushButtonClickView;

  /**
   * The back icon has no field in the activity; this reference is the only one the binding keeps
   * for it.
   */
  private View icBackClickView;

  public WeatherPushActivity_ViewBinding(WeatherPushActivity target) {
    // Searches the whole window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public WeatherPushActivity_ViewBinding(final WeatherPushActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type throws IllegalStateException, naming the field from the
    // quoted text.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.lowTempEdit = Utils.findRequiredViewAsType(source, R.id.low_temp_edit, "field 'lowTempEdit'", EditText.class);
    target.highTempEdit = Utils.findRequiredViewAsType(source, R.id.high_temp_edit, "field 'highTempEdit'", EditText.class);
    target.weatherPhenomenon = Utils.findRequiredViewAsType(source, R.id.weather_phenomenon, "field 'weatherPhenomenon'", Spinner.class);
    target.currTempEdit = Utils.findRequiredViewAsType(source, R.id.curr_temp_edit, "field 'currTempEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.push_button, "field 'pushButton' and method 'onClick'");
    target.pushButton = Utils.castView(view, R.id.push_button, "field 'pushButton'", Button.class);
    pushButtonClickView = view;
    // Repeated taps are debounced; target.onClick receives the tapped view and must tell the push
    // button from the back icon.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.weatherCompatInfoTextView = Utils.findRequiredViewAsType(source, R.id.weather_compat_info, "field 'weatherCompatInfoTextView'", TextView.class);
    target.lowTempTextInputLayout = Utils.findRequiredViewAsType(source, R.id.low_temp_TextInputLayout, "field 'lowTempTextInputLayout'", TextInputLayout.class);
    target.highTempTextInputLayout = Utils.findRequiredViewAsType(source, R.id.high_temp_TextInputLayout, "field 'highTempTextInputLayout'", TextInputLayout.class);
    target.weatherPhenomenonLabel = Utils.findRequiredViewAsType(source, R.id.weather_phenomenon_label, "field 'weatherPhenomenonLabel'", AppCompatTextView.class);
    target.currTempTextInputLayout = Utils.findRequiredViewAsType(source, R.id.curr_temp_TextInputLayout, "field 'currTempTextInputLayout'", TextInputLayout.class);
    target.geoAddressTextInputLayout = Utils.findRequiredViewAsType(source, R.id.geo_address_TextInputLayout, "field 'geoAddressTextInputLayout'", TextInputLayout.class);
    target.descTextView = Utils.findRequiredViewAsType(source, R.id.desc, "field 'descTextView'", TextView.class);
    target.baseGroup = Utils.findRequiredViewAsType(source, R.id.base_group, "field 'baseGroup'", Group.class);
    target.geoAddressEdit = Utils.findRequiredViewAsType(source, R.id.geo_address_edit, "field 'geoAddressEdit'", AppCompatEditText.class);
    // Bound only for its click, so the view is never cast or stored in the target.
    view = Utils.findRequiredView(source, R.id.ic_back, "method 'onClick'");
    icBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WeatherPushActivity target = this.target;
    // A second unbind finds target null and throws before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.lowTempEdit = null;
    target.highTempEdit = null;
    target.weatherPhenomenon = null;
    target.currTempEdit = null;
    target.pushButton = null;
    target.weatherCompatInfoTextView = null;
    target.lowTempTextInputLayout = null;
    target.highTempTextInputLayout = null;
    target.weatherPhenomenonLabel = null;
    target.currTempTextInputLayout = null;
    target.geoAddressTextInputLayout = null;
    target.descTextView = null;
    target.baseGroup = null;
    target.geoAddressEdit = null;

    // Removing the listeners drops the anonymous classes that still reference the activity.
    pushButtonClickView.setOnClickListener(null);
    pushButtonClickView = null;
    icBackClickView.setOnClickListener(null);
    icBackClickView = null;
  }
}
