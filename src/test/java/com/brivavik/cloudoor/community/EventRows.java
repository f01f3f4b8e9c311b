package com.brivavik.cloudoor.community;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivavik.cloudoor.R;

import static com.brivavik.cloudoor.AppTestSupport.layOut;

/** The rows of the event list as the screen lays them out. */
final class EventRows {

    /** The row of the list showing that title, or null. */
    static View row(Activity events, String title) {
        RecyclerView list = layOut((RecyclerView) events.findViewById(R.id.recycler_view), 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.event_title_tv);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private EventRows() {
    }
}
