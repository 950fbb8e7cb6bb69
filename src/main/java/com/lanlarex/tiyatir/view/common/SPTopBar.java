/*
 * Builds an app top bar whose height is the status-bar height plus a 54dp content row. The title
 * and back button sit in the inherited `view` row, which is pinned to the bar's bottom. Callers
 * can then add a right button, a decorative search pill with a mini player icon and check-in
 * button (addSearchHolder), or a live search field (addSearch). Searches started from the field's
 * button, the keyboard's search action or setSearchKeyword all pass through startSearch, which
 * reports to the Listener; the clear button reports onSearchClear. setSearchKeyword works only
 * after addSearch has created the tagged field.
 */
package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPEditText;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

public class SPTopBar extends SPConstraintLayout {

    public SPImageButton backBtn;
    /**
     * Set by the constructors before setup runs; setTitle later changes only the label, not this
     * field.
     */
    String mTitle;
    public SPTextView titleLabel;
    /**
     * Optional receiver for search events; every call site checks it for null, so searching
     * without a listener just hides the keyboard.
     */
    Listener listener;
    /**
     * Stays null until addRightBtn; playingItem and checkInBtn likewise stay null until
     * addSearchHolder runs.
     */
    public SPImageButton rightBtn;
    public SPMiniAudioPlayerIcon playingItem;
    public SPCheckInBtn checkInBtn;


    public SPTopBar(Context context) {
        super(context, true);
        setup();
    }

    /**
     * The title must be stored before setup, because setup reads mTitle when it creates the label.
     */
    public SPTopBar(Context context, String title) {
        super(context, true);
        mTitle = title;
        setup();
    }

    /**
     * The resource id is resolved to text first, so setup sees a ready string.
     */
    public SPTopBar(Context context, int resId) {
        super(context, true);
        mTitle = SPUtils.getString(resId);
        setup();
    }


    @Override
    public void setup() {

        setBackgroundColor(SPColor.background);

        titleLabel = new SPTextView(getContext(), 8.0f, SPColor.text);
        titleLabel.setText(mTitle);
        backBtn = new SPImageButton(getContext(), R.drawable.ic_back);
        // Created hidden; a caller must make it visible to show it, and addSearch lays its field
        // out to the right of it even while it is gone.
        backBtn.setVisibility(View.GONE);

        view.addViews(titleLabel, backBtn);
        addBorder(SPConstant.BorderType.Bottom);

        // The bar reserves room for the status bar above the content row, e.g. a status-bar height
        // of 24 gives a total height of 78.
        SPDPLayout.init(this)
                .widthMatchParent()
                .height(SPUtils.getStatusBarHeight(getContext()) + 54);


        // Deferred with post so it runs on a later UI pass, after construction; it pins the 54dp
        // row and the 0.8 border line to the bar's bottom, leaving the status-bar inset above
        // them.
        post(() -> {
            SPDPLayout.init(view)
                    .widthMatchParent()
                    .bottomToBottomOf(SPTopBar.this)
                    .height(54.0f);

            SPDPLayout.init(borderLine)
                    .height(0.8f)
                    .widthMatchParent()
                    .bottomToBottomOf(SPTopBar.this);

        });

        SPDPLayout.init(titleLabel)
                .center(view);

        SPDPLayout.init(backBtn)
                .rtlOnly()
                .leftToLeftOf(view, 6.0f)
                .centerY(view)
                .size(44.0f);



    }

    /**
     * Updates only the visible label; mTitle keeps the constructor's value.
     */
    public void setTitle(String title) {

        titleLabel.setText(title);

    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public interface Listener {

        void onSearch(String keyword);

        void onSearchClear();

    }

    /**
     * Places the button 6 from the row's right edge, mirroring the back button; a second call adds
     * another button at the same spot and the field keeps only the newest.
     */
    public void addRightBtn(int resId) {

        rightBtn = new SPImageButton(getContext(), resId);
        view.addViews(rightBtn);
        SPDPLayout.init(rightBtn)
                .rtlOnly()
                .rightToRightOf(view, 6.0f)
                .centerY(view)
                .size(44.0f);


    }

    /**
     * Swaps the title for a tappable search pill with the mini audio icon and check-in button to
     * its left; nothing here is editable, so a caller's click listener on `view` must handle the
     * tap.
     */
    public void addSearchHolder() {
        titleLabel.setVisibility(View.GONE);

        checkInBtn = new SPCheckInBtn(getContext());
        playingItem = new SPMiniAudioPlayerIcon(getContext());

        SPImageButton searchBtn = new SPImageButton(getContext(), R.drawable.ic_bg_container_search);
        // Forwards the magnifier tap to the row's own click, so one listener on `view` covers both
        // the pill and the button.
        searchBtn.setOnClickListener(v -> {
            SPTopBar.this.view.performClick();
        });

        SPConstraintLayout holder = new SPConstraintLayout(getContext());
        holder.setBackgroundColor(SPColor.getColorWithAlpha(0.2f, SPColor.background));

        // The translucent pill is added before the search button, so the button draws on top of
        // it.
        view.addViews(holder, searchBtn, playingItem, checkInBtn);

        titleLabel.bringToFront();

        // The two branches differ only in which horizontal side of the icon gets no padding, so
        // the icon hugs the check-in button in both directions.
        if (SPUtils.rtl()) {
            SPDPLayout.init(playingItem)
                    .centerY(view)
                    .leftToLeftOf(view, 15.0f)
                    .size(44.0f)
                    .padding(0, 5, 5, 5);
        } else {
            SPDPLayout.init(playingItem)
                    .centerY(view)
                    .leftToLeftOf(view, 15.0f)
                    .size(44.0f)
                    .padding(5, 5, 0, 5);
        }


        SPDPLayout.init(checkInBtn)
                .leftToRightOf(playingItem)
                .centerY(view)
                .height(44.0f)
                .widthWrapContent();

        // The pill stretches from 10 past the check-in button to 15 from the row's right edge; its
        // width is whatever those constraints leave.
        SPDPLayout.init(holder)
                .radius(27.0f)
                .rightToRightOf(view, 15.0f)
                .margin(10, 7)
                .leftToRightOf(checkInBtn, 10.0f)
                .widthMatchConstraint()
                .heightMatchParent();


        borderLine.setVisibility(View.INVISIBLE);
        titleLabel.setTextColor(SPColor.text2);
        titleLabel.setTextSize(7);

        SPDPLayout.init(searchBtn)
                .size(44.0f)
                .centerY(holder)
                .rightToRightOf(holder, 5.0f);


    }

    /**
     * Replaces the title with an editable search field and returns it; its "search_holder" tag is
     * how setSearchKeyword finds it later.
     */
    public SPEditText addSearch(String ph) {

        titleLabel.setVisibility(View.INVISIBLE);
        borderLine.setVisibility(View.INVISIBLE);

        SPImageButton searchBtn = new SPImageButton(getContext(), R.drawable.ic_bg_container_search);
        SPImageButton clearBtn = new SPImageButton(getContext(), R.drawable.ic_search_close);

        // Hidden until the field holds text; the watcher below toggles it.
        clearBtn.setVisibility(View.INVISIBLE);

        SPEditText holder = new SPEditText(getContext(), SPSize.body, SPColor.text);
        holder.setTag("search_holder");
        holder.setHintTextColor(SPColor.text2);


        searchBtn.setOnClickListener(v -> {
            startSearch(holder);
        });

        // The listener hears the clear before the text is emptied; setText("") then fires the
        // watcher, which hides this button again, and focus plus keyboard return to the field.
        clearBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearchClear();
            }
            holder.setText("");
            holder.requestFocus();
            QMUIKeyboardHelper.showKeyboard(holder, true);
        });

        holder.setSingleLine(true);
        holder.setHint(ph);
        // A single-line, suggestion-free field whose keyboard shows a search key, the action the
        // editor listener below checks for.
        holder.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        holder.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        holder.setBackgroundColor(SPColor.tagBackground);
        // The IME search action or the down half of a hardware Enter key triggers a search;
        // returning false lets the IME action continue as normal.
        holder.setOnEditorActionListener((v, id, event) -> {
            if (event == null ? id == EditorInfo.IME_ACTION_SEARCH : event.getAction() == KeyEvent.ACTION_DOWN) {
                startSearch(holder);
            }
            return false;
        });

        holder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s; e.g. deleting the last character gives
                // length 0 and hides the clear button.
                if (holder.getText().length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        view.addViews(holder, searchBtn, clearBtn);

        // The field spans from 10 past the back button to 10 from the row's right edge; the 50
        // padding on its sides keeps typed text clear of the overlaid buttons, 5 + 36 = 41 for
        // clear and 5 + 44 = 49 for search.
        if (SPUtils.rtl()) {
            SPDPLayout.init(holder)
                    .rtlOnly()
                    .padding(50, 0, 50, 0)
                    .radius(27.0f)
                    .leftToRightOf(backBtn, 10.0f)
                    .rightToRightOf(view, 10.0f)
                    .heightMatchParent()
                    .margin(0, 7, 10, 7)
                    .widthMatchConstraint();
        } else {
            SPDPLayout.init(holder)
                    .rtlOnly()
                    .padding(50, 0, 50, 0)
                    .radius(27.0f)
                    .leftToRightOf(backBtn, 10.0f)
                    .rightToRightOf(view, 10.0f)
                    .heightMatchParent()
                    .margin(0, 7, 10, 7)
                    .widthMatchConstraint();
        }


        SPDPLayout.init(searchBtn)
                .size(44.0f)
                .centerY(holder)
                .rightToRightOf(holder, 5.0f);

        SPDPLayout.init(clearBtn)
                .size(36.0f)
                .centerY(holder)
                .leftToLeftOf(holder, 5.0f);

        return holder;

    }


    /**
     * Requires addSearch to have run: otherwise the tag lookup returns null and setText throws.
     * Setting the text also shows the clear button through the watcher.
     */
    public void setSearchKeyword(String keyword) {
        SPEditText search = view.findViewWithTag("search_holder");
        search.setText(keyword);
        startSearch(search);
    }

    /**
     * Does nothing for a null field or null text, so no onSearch call reaches the listener in
     * those cases.
     */
    public void startSearch(SPEditText search) {

        if (search == null) {
            return;
        }

        if (search.getText() == null) {
            return;
        }

        // An empty field searches for the hint text
        String keyword = search.getText().toString().equals("") ? search.getHint().toString() : search.getStringValue();
        // Focus and keyboard are dropped before the listener runs, so its handler starts with the
        // keyboard closed.
        search.clearFocus();
        QMUIKeyboardHelper.hideKeyboard(search);
        if (listener != null) {
            listener.onSearch(keyword);
        }

    }


}
