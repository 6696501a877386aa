/*
 * Full-width dropdown list of category names. setData fills rows from ArtIndexResult entries, a
 * row tap reports its position and closes the popup, and any other dismissal reports onCancel. The
 * picked flag tells these two paths apart, because a tap also ends in the dismiss listener.
 * Setters return this so calls can be chained before show.
 */
package com.norbelia.sina.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norbelia.sina.http.ArtIndexResult;

import java.util.List;

public class TabPopupWindow extends PopupWindow {

    private final ArrayAdapter<String> adapter;
    private OnPopupItemClickListener listener;
    /**
     * Set by a row tap just before dismiss and cleared again by the dismiss listener, so each
     * dismissal is judged on its own.
     */
    private boolean picked;

    public TabPopupWindow(Activity activity) {
        super(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            picked = true;
            // The listener may be unset; the popup still closes.
            if (listener != null) {
                listener.onItemClick(position);
            }
            dismiss();
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with setOutsideTouchable so a touch outside
        // dismisses the popup on older platforms too.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setOnDismissListener(() -> {
            if (!picked && listener != null) {
                listener.onCancel();
            }
            picked = false;
        });
    }

    public TabPopupWindow setData(List<ArtIndexResult.DataBean> data) {
        adapter.clear();
        // Rows follow the list's order, so the position onItemClick reports indexes the same list
        // last passed here.
        for (ArtIndexResult.DataBean bean : data) {
            adapter.add(bean.getName());
        }
        return this;
    }

    public TabPopupWindow setOnItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public TabPopupWindow setFocus(boolean focus) {
        setFocusable(focus);
        return this;
    }

    public void show(View anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }

    public interface OnPopupItemClickListener {
        void onItemClick(int position);

        void onCancel();
    }
}
