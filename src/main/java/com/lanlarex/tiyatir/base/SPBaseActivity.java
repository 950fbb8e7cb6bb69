package com.lanlarex.tiyatir.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanlarex.tiyatir.fragment.book.SPBookCollectionFragment;
import com.lanlarex.tiyatir.fragment.book.SPBookPlayerFragment;
import com.lanlarex.tiyatir.fragment.book.SPBookReadFragment;
import com.lanlarex.tiyatir.fragment.common.SPMoreFragment;
import com.lanlarex.tiyatir.fragment.movie.SPMovieCollectionFragment;
import com.lanlarex.tiyatir.fragment.movie.SPMoviePlayerFragment;
import com.lanlarex.tiyatir.fragment.movie.SPShortPlayerFragment;
import com.lanlarex.tiyatir.fragment.svideo.SPShortListDetailFragment;
import com.lanlarex.tiyatir.helper.SPPermission;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPAlert;
import com.lanlarex.tiyatir.model.SPBanner;
import com.lanlarex.tiyatir.model.SPBaseModel;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPBookCollection;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPMoreModel;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPMovieCollection;
import com.lanlarex.tiyatir.model.SPSApp;
import com.lanlarex.tiyatir.model.SPShortVideoList;

import java.util.ArrayList;

/**
 * Activity holding a stack of SPBaseFragment screens in one container. A pushed screen is added
 * over the previous one, which stays in place, so overlay screens can dim what lies below.
 */
public class SPBaseActivity extends AppCompatActivity {

    FrameLayout container;
    protected ArrayList<SPBaseFragment> stack = new ArrayList<>();

    /**
     * The stack lives only in memory, so saved fragments are not restored into a new instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        container = new FrameLayout(this);
        // Fragments are added by container id, so the container needs an id that is unique at
        // runtime.
        container.setId(View.generateViewId());
        setContentView(container);
    }

    /**
     * Null on an empty stack. Callers check it or run only with a screen present.
     */
    SPBaseFragment top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Before the activity has started the screen has no view yet; onShow then waits until the
     * container is attached.
     */
    void show(SPBaseFragment fragment) {
        if (fragment.view != null) {
            fragment.onShow();
        } else {
            container.post(() -> {
                // Skipped if another screen was pushed, or this one popped, before the post ran.
                if (top() == fragment && fragment.view != null) {
                    fragment.onShow();
                }
            });
        }
    }

    public void navigateTo(SPBaseFragment fragment) {
        // The previous top is hidden but keeps its view in the container under the new screen.
        SPBaseFragment last = top();
        if (last != null) {
            last.onHide();
        }
        stack.add(fragment);
        // commitNow builds the view synchronously where it can, so show can call onShow at once.
        // AllowingStateLoss lets navigation run after state is saved.
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
        show(fragment);
    }

    public void navigateBack(int count) {
        // A count larger than the stack stops at empty. Popping every screen finishes the
        // activity.
        for (int i = 0; i < count && !stack.isEmpty(); i++) {
            SPBaseFragment fragment = stack.remove(stack.size() - 1);
            // Order per screen is onNavigateBack, then onHide, then removal from the container.
            fragment.onNavigateBack();
            fragment.onHide();
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        if (stack.isEmpty()) {
            finish();
        } else {
            // The screen uncovered by the pop gets onShow again.
            show(top());
        }
    }

    /**
     * Clears the stack and makes fragment its root.
     */
    public void redirectTo(SPBaseFragment fragment) {
        SPBaseFragment last = top();
        if (last != null) {
            last.onHide();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (SPBaseFragment f : stack) {
            // The old screens are removed in the same transaction that adds the new root.
            transaction.remove(f);
        }
        stack.clear();
        stack.add(fragment);
        transaction.add(container.getId(), fragment).commitNowAllowingStateLoss();
        show(fragment);
    }

    /**
     * Puts next at current's place in the stack.
     */
    public void replaceTo(SPBaseFragment current, SPBaseFragment next) {
        current.onHide();
        // current must be in the stack. Otherwise indexOf gives -1 and set throws.
        stack.set(stack.indexOf(current), next);
        getSupportFragmentManager().beginTransaction().remove(current).add(container.getId(), next).commitNowAllowingStateLoss();
        // A screen replaced below the top stays hidden until it is uncovered.
        if (top() == next) {
            show(next);
        }
    }

    /**
     * An open action sheet closes first, then the top screen may take the key, then it is popped.
     */
    @Override
    public void onBackPressed() {
        if (SPUtils.actionSheetList != null && !SPUtils.actionSheetList.isEmpty()) {
            // Sheets close one at a time, the most recently opened first.
            SPUtils.actionSheetList.get(SPUtils.actionSheetList.size() - 1).hide();
            return;
        }
        SPBaseFragment fragment = top();
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        // With one screen left, this finishes the activity.
        navigateBack(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for SPPermission's request code are forwarded.
        if (requestCode == SPPermission.code) {
            SPPermission.getInstance().getPermission(grantResults);
        }
    }

    /**
     * Opens the screen for a tapped list model; links go to SPUtils.handleUrl.
     */
    public void onItemClick(int pos, SPBaseModel model) {
        SPBaseFragment fragment = null;
        if (model instanceof SPMovie) {
            // is_short 1 opens the short-video player; any other value opens the film player.
            fragment = ((SPMovie) model).is_short == 1 ? new SPShortPlayerFragment() : new SPMoviePlayerFragment();
            fragment.setParam("movie", model);
        } else if (model instanceof SPBook) {
            // content_type 1 is an audio book; text and voice-with-text books open the reader.
            fragment = ((SPBook) model).content_type == 1 ? new SPBookPlayerFragment() : new SPBookReadFragment();
            fragment.setParam("book", model);
        } else if (model instanceof SPMovieCollection) {
            fragment = new SPMovieCollectionFragment();
            fragment.setParam("collection", model);
        } else if (model instanceof SPBookCollection) {
            fragment = new SPBookCollectionFragment();
            fragment.setParam("collection", model);
        } else if (model instanceof SPShortVideoList) {
            fragment = new SPShortListDetailFragment();
            fragment.setParam("list", model);
        } else if (model instanceof SPMoreModel) {
            fragment = new SPMoreFragment();
            fragment.setParam("more", model);
        } else if (model instanceof SPBanner) {
            SPUtils.handleUrl(((SPBanner) model).url);
        } else if (model instanceof SPAlert) {
            SPUtils.handleUrl(((SPAlert) model).url);
        } else if (model instanceof SPSApp) {
            ((SPSApp) model).viewApp();
            // The app is marked as viewed before its URL is handled.
            SPUtils.handleUrl(((SPSApp) model).url);
        } else if (model instanceof SPCategory) {
            // Category tiles of the home data link through their remark.
            if (((SPCategory) model).remark != null) {
                SPUtils.handleUrl(((SPCategory) model).remark);
            }
        } else if (model != null && model.viewType == 1040) {
            // The "playing_book" card carries no data: it resumes the last media.
            openLastMedia();
        }
        // Link models open no screen, so fragment stays null for them.
        if (fragment != null) {
            navigateTo(fragment);
        }
    }

    /**
     * Opens the player of the audio book chapter last played, or else of the last movie.
     */
    public void openLastMedia() {
        // The book wins only when a chapter is stored with it. Otherwise this falls through to the
        // last movie.
        SPBook book = (SPBook) SPUtils.getLocalData("playing_book", SPBook.class);
        if (book != null && SPUtils.getLocalData("playing_book_media", SPBookChapter.class) != null) {
            // Opened like a tap on the book itself, so the usual player choice applies.
            onItemClick(0, book);
            return;
        }
        SPMovie movie = (SPMovie) SPUtils.getLocalData("playing_movie", SPMovie.class);
        if (movie != null) {
            onItemClick(0, movie);
        }
    }
}
