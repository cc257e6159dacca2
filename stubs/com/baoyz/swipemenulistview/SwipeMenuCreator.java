// Stand-in for SwipeMenuListView's menu creator (com.baoyz.swipemenulistview, not served here).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
