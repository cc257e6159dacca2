// Stand-in for MagicIndicator's navigator interface (not served here): what a MagicIndicator
// hands the pager's scroll and selection to.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
