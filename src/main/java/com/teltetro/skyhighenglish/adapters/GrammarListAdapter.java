/*
 * Feeds an ExpandableListView from an ordered list of group names and a map from each name to its
 * child labels. Every group lookup goes through groupList by position, and every child lookup then
 * goes through the map with that group's name. Because children are found by name, two groups with
 * the same name share one child list. Group and child views are inflated or re-bound and given
 * only their text, and nothing is kept between calls.
 */
package com.teltetro.skyhighenglish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.teltetro.skyhighenglish.databinding.GrammarChildItemBinding;
import com.teltetro.skyhighenglish.databinding.GrammarGroupItemBinding;

import java.util.HashMap;
import java.util.List;

/**
 * Grammar topics as groups and their lessons as children. The children of a group are the
 * collection's list under that group's name, and a child is its lesson label.
 */
public class GrammarListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> groupList;
    /**
     * Keyed by the strings in groupList; a group whose name has no key here counts as having no
     * children.
     */
    private final HashMap<String, List<String>> collection;

    public GrammarListAdapter(Context context, List<String> groupList, HashMap<String, List<String>> collection) {
        this.context = context;
        this.groupList = groupList;
        this.collection = collection;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = collection.get(groupList.get(groupPosition));
        // Example: groupList ["Tenses"] with no "Tenses" key in the map gives 0, so the group
        // expands to nothing.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list asks only for child positions below getChildrenCount, which is nonzero only
        // when the map holds a list for this group.
        return collection.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only together with the group
        // position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GrammarGroupItemBinding binding = convertView == null
                ? GrammarGroupItemBinding.inflate(LayoutInflater.from(context), parent, false)
                : GrammarGroupItemBinding.bind(convertView);
        binding.grammarGroup.setText((String) getGroup(groupPosition));
        return binding.getRoot();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GrammarChildItemBinding binding = convertView == null
                ? GrammarChildItemBinding.inflate(LayoutInflater.from(context), parent, false)
                : GrammarChildItemBinding.bind(convertView);
        binding.grammarItemLabel.setText((String) getChild(groupPosition, childPosition));
        return binding.getRoot();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The lessons open on a child click, which only fires for selectable children.
        return true;
    }
}
