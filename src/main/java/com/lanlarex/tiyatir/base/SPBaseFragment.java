package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.view.common.SPTopBar;

import java.util.ArrayList;

/**
 * Base screen: its root view is built in code and filled by setupView. Screens are stacked by
 * SPBaseActivity, which calls onShow and onHide as they come and go. Params are kept as text in
 * the arguments (strings as they are, anything else as Gson JSON), so they are read back into
 * whatever class the reader asks for.
 */
public class SPBaseFragment extends Fragment {

    /**
     * Null until onCreateView runs.
     */
    public SPConstraintLayout view;
    public SPBaseActivity navigator;
    public SPTopBar topBar;
    /**
     * Empty-state image, hidden at first; screens add it to view and show it when a list comes
     * back empty.
     */
    public SPImageView emptyView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Pages inside a ViewPager are never navigated to, so they get the navigator here too.
        if (context instanceof SPBaseActivity) {
            // Stays null when attached to any other activity, and then addTopBar adds no back
            // button.
            navigator = (SPBaseActivity) context;
        }
    }

    /**
     * The root is opaque and clickable, because the screen below stays in place under it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new SPConstraintLayout(getContext());
        // A screen fills its container, also when setupView edits only the root's padding.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ConstraintLayout constraints refer to views by id, so the root gets one too.
        view.setId(View.generateViewId());
        view.setBackgroundColor(SPColor.background);
        view.setClickable(true);
        emptyView = new SPImageView(getContext());
        emptyView.setImageResource(R.drawable.empty_holder);
        emptyView.setVisibility(View.GONE);
        // Runs after emptyView exists, so setupView can add and place it.
        setupView();
        return view;
    }

    /**
     * Builds the UI into view. loadData is left to the subclasses.
     */
    public void setupView() {
    }

    public void loadData() {
    }

    public void onShow() {
    }

    public void onShow(boolean isShow) {
    }

    public void onHide() {
    }

    /**
     * Called on a screen as it is popped off the stack, before onHide.
     */
    public void onNavigateBack() {
    }

    /**
     * Returns true when the screen handled the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void addTopBar(int titleRes) {
        addTopBar(SPUtils.getString(titleRes));
    }

    /**
     * The back button shows only on a screen stacked above the root; pages and the root get none.
     */
    public void addTopBar(String title) {
        topBar = new SPTopBar(getContext(), title);
        view.addViews(topBar);
        SPDPLayout.update(topBar).topToTopOf(view);
        // Uses the stack position at build time. navigateTo adds to the stack before committing,
        // so a pushed screen sees index > 0.
        if (navigator != null && navigator.stack.indexOf(this) > 0) {
            topBar.backBtn.setVisibility(View.VISIBLE);
            topBar.backBtn.setOnClickListener(v -> navigator.navigateBack(1));
        }
    }

    public void setParam(String key, Object value) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        // The arguments hold only strings. A String is stored raw, so read it back with
        // getParam(key); other values become JSON.
        getArguments().putString(key, value instanceof String ? (String) value : SPApi.getGson().toJson(value));
    }

    public String getParam(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    public <T> T getParam(Class<T> cls, String key) {
        String json = getParam(key);
        return json == null ? null : SPApi.getGson().fromJson(json, cls);
    }

    public <T> ArrayList<T> getParamList(Class<T> cls, String key) {
        String json = getParam(key);
        // The parameterized type makes Gson build cls elements instead of generic maps.
        return json == null ? null : SPApi.getGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }
}
