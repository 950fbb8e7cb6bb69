package com.lanlarex.tiyatir.base;

import android.content.Context;
import android.util.AttributeSet;

import com.lanlarex.tiyatir.R;

/**
 * Base of every list row built by SPRecyclerView. setupView runs from the constructor, after
 * SPConstraintLayout.init, so subclass fields must not carry initialisers that setupView sets.
 * The adapter sets listener and recyclerView before each setData.
 */
public class SPBaseItem<T> extends SPConstraintLayout {

    public SPRecyclerView.Listener listener;
    public SPRecyclerView recyclerView;

    public SPBaseItem(Context context) {
        super(context);
        // The ripple is added before setupView, so a subclass's setupView can call hideRipple to
        // drop it.
        addRipple();
        setupView();
    }

    public SPBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        addRipple();
        setupView();
    }

    /**
     * Builds the row; subclasses call addContainer themselves.
     */
    public void setupView() {
    }

    public void setData(T data) {
    }

    /**
     * The touch ripple is on by default.
     */
    public void addRipple() {
        setForeground(getContext().getDrawable(R.drawable.tranparent_ripple));
    }

    public void hideRipple() {
        // Clears the whole foreground, not only the ripple.
        setForeground(null);
    }
}
