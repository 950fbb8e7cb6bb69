package com.lanlarex.tiyatir.base;

import android.content.Context;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPSize;

/**
 * Row with a poster and a title in its container; subclasses lay them out.
 */
public class SPBaseImageItem<T> extends SPBaseItem<T> {

    /**
     * Set in setupView, which runs from the super constructor, so these fields must carry no
     * initialisers.
     */
    public SPImageView poster;
    public SPTextView title;
    public SPConstraintLayout editMask;
    public SPImageButton deleteBtn;

    public SPBaseImageItem(Context context) {
        super(context);
    }

    @Override
    public void setupView() {
        super.setupView();
        // The container is added before the children that go into view.
        addContainer();
        poster = new SPImageView(getContext());
        title = new SPTextView(getContext(), SPSize.body, SPColor.text);
        view.addViews(poster, title);
    }

    /**
     * Adds a dimming mask and a delete icon to parent, hidden until setEditMode(true); the caller
     * lays them out. Neither takes the tap, so it reaches the row's own click listener.
     */
    public void addEditAction(SPConstraintLayout parent) {
        editMask = new SPConstraintLayout(getContext());
        editMask.setBackgroundColor(SPColor.getColorWithAlpha(0.5f, SPColor.black));
        deleteBtn = new SPImageButton(getContext(), R.drawable.ic_download_clear);
        deleteBtn.setClickable(false);
        parent.addViews(editMask, deleteBtn);
        // Mask and delete icon start hidden.
        setEditMode(false);
    }

    /**
     * Valid only after addEditAction. Before that, editMask is null and this throws.
     */
    public void setEditMode(boolean editMode) {
        editMask.setVisibility(editMode ? VISIBLE : GONE);
        deleteBtn.setVisibility(editMode ? VISIBLE : GONE);
    }
}
