/*
 * Feeds an ExpandableListView from a list of question texts and a map from each question text to
 * its answer. Group positions index the list. A child is found by looking up its group's text in
 * the map, so each group has exactly one child. Row builds both kinds of row, each from its own
 * layout.
 */
package com.bellevan.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bellevan.R;
import com.bellevan.main.MainActivity;

import java.util.HashMap;
import java.util.List;

// each question a group, with its answer as its one child
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> listDataHeader;
    private HashMap<String, String> listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, String> listDataChild) {
        mContext = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Keyed by the question text, so two identical questions share one answer, and a question
        // absent from the map gives null, which setText shows as empty.
        return listDataChild.get(listDataHeader.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, childPosition is always 0, so every child gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, not tied to the data, so they are not declared stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return Row(R.layout.w_question_row, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return Row(R.layout.w_answer_row, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    private View Row(int layout, String text, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; otherwise the layout is inflated without attaching it
        // to the parent. The layout's root must be a TextView for the cast to hold.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layout, parent, false));
        textView.setTypeface(MainActivity.customFont);
        textView.setText(text);
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
