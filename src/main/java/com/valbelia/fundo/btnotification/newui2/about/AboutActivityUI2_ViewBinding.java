/*
 * Connects the about screen's views to fields of an AboutActivityUI2 and routes their clicks to
 * it, in the form ButterKnife generates. The constructor looks up each id under a root view, casts
 * it to the field's type and stores it in the target; clickable views also get a debouncing
 * listener that forwards to target.onClick, and the logo also forwards long clicks to
 * target.onLongClick. Each view that received a listener is kept in a private field so unbind can
 * detach it. unbind clears the target's fields and the listeners, and a second call throws.
 */
package com.valbelia.fundo.btnotification.newui2.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.CirclePointView;

public class AboutActivityUI2_ViewBinding implements Unbinder {
  /**
   * The bound activity; set by the constructor and nulled by unbind, which uses that null to
   * detect a repeated call.
   */
  private AboutActivityUI2 target;

  /**
   * Each ClickView field holds a view that got a listener, kept only so unbind can remove it;
   * views without listeners are not stored here.
   */
  private View llLeftClickView;
  private View ivAboutLogoClickView;
  private View tvAppNameClickView;
  private View tvVersionNameClickView;
  private View llCheckNewVersionClickView;
  private View tvCheckNewVersionClickView;
  private View tvPrivacyPolicyClickView;
  private View tvUserPolicyClickView;
  private View uploadLogClickView;
  private View devEnvClickView;

  public AboutActivityUI2_ViewBinding(AboutActivityUI2 target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // window and the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException when the id is missing or the view has the wrong
   * type, and the quoted text names the field and methods in that error message.
   */
  public AboutActivityUI2_ViewBinding(final AboutActivityUI2 target, View source) {
    this.target = target;

    View view;
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    // Clickable views are fetched uncast first and cast separately, so the same View can be stored
    // for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onClick'");
    target.llLeft = Utils.castView(view, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    llLeftClickView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a burst of taps reaches onClick once; every listener here shares target.onClick,
    // which tells the views apart by the View passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
    target.llMiddle = Utils.findRequiredViewAsType(source, R.id.ll_middle, "field 'llMiddle'", LinearLayout.class);
    // Bound as a plain View, so no cast is made.
    target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
    view = Utils.findRequiredView(source, R.id.iv_about_logo, "field 'ivAboutLogo', method 'onClick', and method 'onLongClick'");
    target.ivAboutLogo = Utils.castView(view, R.id.iv_about_logo, "field 'ivAboutLogo'", ImageView.class);
    ivAboutLogoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The value from target.onLongClick is returned to the framework; true consumes the press so
    // no click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_app_name, "field 'tvAppName' and method 'onClick'");
    target.tvAppName = Utils.castView(view, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    tvAppNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_version_name, "field 'tvVersionName' and method 'onClick'");
    target.tvVersionName = Utils.castView(view, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
    tvVersionNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.dividerCheckNewVersion = Utils.findRequiredView(source, R.id.divider_check_new_version, "field 'dividerCheckNewVersion'");
    view = Utils.findRequiredView(source, R.id.ll_check_new_version, "field 'llCheckNewVersion' and method 'onClick'");
    target.llCheckNewVersion = Utils.castView(view, R.id.ll_check_new_version, "field 'llCheckNewVersion'", LinearLayout.class);
    llCheckNewVersionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.redPoint = Utils.findRequiredViewAsType(source, R.id.red_point, "field 'redPoint'", CirclePointView.class);
    view = Utils.findRequiredView(source, R.id.tv_check_new_version, "field 'tvCheckNewVersion' and method 'onClick'");
    target.tvCheckNewVersion = Utils.castView(view, R.id.tv_check_new_version, "field 'tvCheckNewVersion'", TextView.class);
    tvCheckNewVersionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The target field for this id is named tvPrivacyPrivacy, and the error text uses that name.
    view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "field 'tvPrivacyPrivacy' and method 'onClick'");
    target.tvPrivacyPrivacy = Utils.castView(view, R.id.tv_privacy_policy, "field 'tvPrivacyPrivacy'", TextView.class);
    tvPrivacyPolicyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_policy, "field 'tvUserPolicy' and method 'onClick'");
    target.tvUserPolicy = Utils.castView(view, R.id.tv_user_policy, "field 'tvUserPolicy'", TextView.class);
    tvUserPolicyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.dividerUserPolicy = Utils.findRequiredView(source, R.id.divider_user_policy, "field 'dividerUserPolicy'");
    view = Utils.findRequiredView(source, R.id.upload_log, "field 'uploadLogTextView' and method 'onClick'");
    target.uploadLogTextView = Utils.castView(view, R.id.upload_log, "field 'uploadLogTextView'", TextView.class);
    uploadLogClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_env, "field 'devEnvTextView' and method 'onClick'");
    target.devEnvTextView = Utils.castView(view, R.id.dev_env, "field 'devEnvTextView'", TextView.class);
    devEnvClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before nulling the member, so a second call sees null and throws
    // while this call still clears every field.
    AboutActivityUI2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its references to these views once the bindings
    // end.
    target.tvLeft = null;
    target.tvRight = null;
    target.tvTitle = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.llLeft = null;
    target.llRight = null;
    target.llMiddle = null;
    target.titleDivider = null;
    target.ivAboutLogo = null;
    target.tvAppName = null;
    target.tvVersionName = null;
    target.dividerCheckNewVersion = null;
    target.llCheckNewVersion = null;
    target.redPoint = null;
    target.tvCheckNewVersion = null;
    target.tvPrivacyPrivacy = null;
    target.tvUserPolicy = null;
    target.dividerUserPolicy = null;
    target.uploadLogTextView = null;
    target.devEnvTextView = null;

    // Removing the listeners breaks the link from each view back to the activity through the
    // anonymous listener; the logo needs both its click and long-click listeners cleared.
    llLeftClickView.setOnClickListener(null);
    llLeftClickView = null;
    ivAboutLogoClickView.setOnClickListener(null);
    ivAboutLogoClickView.setOnLongClickListener(null);
    ivAboutLogoClickView = null;
    tvAppNameClickView.setOnClickListener(null);
    tvAppNameClickView = null;
    tvVersionNameClickView.setOnClickListener(null);
    tvVersionNameClickView = null;
    llCheckNewVersionClickView.setOnClickListener(null);
    llCheckNewVersionClickView = null;
    tvCheckNewVersionClickView.setOnClickListener(null);
    tvCheckNewVersionClickView = null;
    tvPrivacyPolicyClickView.setOnClickListener(null);
    tvPrivacyPolicyClickView = null;
    tvUserPolicyClickView.setOnClickListener(null);
    tvUserPolicyClickView = null;
    uploadLogClickView.setOnClickListener(null);
    uploadLogClickView = null;
    devEnvClickView.setOnClickListener(null);
    devEnvClickView = null;
  }
}
