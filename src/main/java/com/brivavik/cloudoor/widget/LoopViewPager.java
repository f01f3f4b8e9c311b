package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that goes round: after the last page comes the first again, and before the first
 * the last. With more than one page the pager holds two more positions than the adapter has
 * pages, a copy of the last page before the first and a copy of the first after the last. The
 * adapter is asked for items by these looped positions and maps them back with
 * toRealPosition(position, count). Page change listeners are told real positions.
 */
public class LoopViewPager extends ViewPager {

    private LoopAdapterWrapper wrapper;
    private final Map<OnPageChangeListener, RealPositionListener> realListeners =
            new HashMap<OnPageChangeListener, RealPositionListener>();

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Maps a looped position to the adapter's page index: position 0 is the last page, position
     * count + 1 the first.
     */
    public static int toRealPosition(int position, int count) {
        position = position - 1;
        if (position < 0) {
            position += count;
        } else {
            position = position % count;
        }
        return position;
    }

    private void init() {
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a copy page has come to rest, the pager moves to the page it copies.
                if (state == SCROLL_STATE_IDLE && wrapper != null && wrapper.isLooping()) {
                    int position = LoopViewPager.super.getCurrentItem();
                    int count = wrapper.getRealCount();
                    if (position == 0) {
                        setCurrentItem(count, false);
                    } else if (position == count + 1) {
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        wrapper = adapter == null ? null : new LoopAdapterWrapper(adapter);
        super.setAdapter(wrapper);
        if (wrapper != null && wrapper.isLooping()) {
            setCurrentItem(1, false);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new RealPositionListener(listener));
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        RealPositionListener real = new RealPositionListener(listener);
        realListeners.put(listener, real);
        super.addOnPageChangeListener(real);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        RealPositionListener real = realListeners.remove(listener);
        super.removeOnPageChangeListener(real != null ? real : listener);
    }

    private int toReal(int position) {
        if (wrapper == null || !wrapper.isLooping()) {
            return position;
        }
        return toRealPosition(position, wrapper.getRealCount());
    }

    /**
     * Passes page changes on with real positions; moving onto a copy page isn't a new selection
     * when the page it copies was selected already.
     */
    private class RealPositionListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;
        private int lastSelected = -1;

        RealPositionListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            int real = toReal(position);
            if (real != lastSelected) {
                lastSelected = real;
                listener.onPageSelected(real);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Gives the pager the looped positions and hands every call on to the adapter.
     */
    private static class LoopAdapterWrapper extends PagerAdapter {
        private final PagerAdapter adapter;

        LoopAdapterWrapper(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        int getRealCount() {
            return adapter.getCount();
        }

        boolean isLooping() {
            return getRealCount() > 1;
        }

        @Override
        public int getCount() {
            return isLooping() ? getRealCount() + 2 : getRealCount();
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
