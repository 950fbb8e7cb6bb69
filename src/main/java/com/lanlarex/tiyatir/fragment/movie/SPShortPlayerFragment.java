/*
 * Builds a full-screen, vertically snapping episode player. setupView creates the RecyclerView and
 * overlay controls, then calls loadData, which fetches the drama with its episodes, fills the
 * adapter and starts episode 0. A scroll listener and playIndex keep currentPlayIndex pointing at
 * the page being played. The episode sheet, the "complete" child action and the pause, resume and
 * hide callbacks all reach the playing page through getCurrentPlayItem, which reads that index.
 * clearMode is shared by the clear button and every page the scroll listener starts.
 */
package com.lanlarex.tiyatir.fragment.movie;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPConstraintLayout;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.base.SPTextView;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPPlayerManager;
import com.lanlarex.tiyatir.helper.SPShareHelper;
import com.lanlarex.tiyatir.helper.SPSize;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;
import com.lanlarex.tiyatir.view.dialog.SPShortRecDialog;
import com.lanlarex.tiyatir.view.video.SPShortPlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 Full-screen vertical pager that plays the episodes of a short drama.
 */
public class SPShortPlayerFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPEpisode>, SPActionSheet.Listener<SPEpisode> {

    SPRecyclerView recyclerView;
    PagerSnapHelper snapHelper;
    SPTextView movieName;
    /**
     * Adapter position of the playing episode. It is read by getCurrentPlayItem, by the episode
     * sheet highlight and by the end-of-episode logic.
     */
    int currentPlayIndex;
    SPConstraintLayout episodeBar;
    SPConstraintLayout gradientView;
    SPTextView episodeBarText;
    SPTextView episodeBarSelect;
    SPImageButton episodeBarNav;
    SPImageButton clearBtn;
    /**
     * True while the top controls are hidden. The scroll listener re-applies it to each page it
     * starts, so the mode carries over when swiping.
     */
    boolean clearMode = false;
    /**
     * Set first from the "movie" param, then replaced by the server response that carries the
     * episodes list.
     */
    SPMovie movie;

    @Override
    public void setupView() {
        super.setupView();

        SPUtils.lightStatusBar(true);
        SPUtils.lightBar();

        view.setBackgroundColor(SPColor.black);

        // Without a context no views are built and loadData is never called, so the view fields
        // stay null.
        if (getContext() == null) return;
        SPImageButton backButton = new SPImageButton(getContext(), R.drawable.ic_back_white);
        backButton.setOnClickListener(v -> {
            navigator.navigateBack(1);
        });

        SPImageButton moreButton = new SPImageButton(getContext(), R.drawable.ic_more_v);


        moreButton.setOnClickListener(v -> {

            if (movie == null) return;
            SPShareHelper.ShareObject shareObject = new SPShareHelper.ShareObject();
            shareObject.name = movie.name;
            shareObject.description = (movie).description;

            shareObject.posterUrl = movie.getPosterUrl("middle_play");
            shareObject.url = movie.getShareWebLink();
            // SPShareHelper receives the share sheet's clicks and uses the fields filled in above.
            SPActionSheet.create(getContext()).onClick(new SPShareHelper(shareObject)).share().show();

        });

        movieName = new SPTextView(getContext(), SPSize.title, SPColor.white);
        movieName.setSingleLine();
        movieName.setEllipsize(TextUtils.TruncateAt.END);
        movieName.setGravity(Gravity.CENTER);

        recyclerView = new SPRecyclerView(getContext());

        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only once the pager settles, so pages passed during a fling do not start
                // playing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    View v = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (v instanceof SPShortPlayItem) {


                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager == null) return;
                        int index = recyclerView.getLayoutManager().getPosition(v);

                        // Stops the pages on either side of the snapped one. For example, snapping
                        // to 3 stops 2 and 4, since a one-page swipe can leave the previous page
                        // attached.
                        View nextView = layoutManager.findViewByPosition(index - 1);
                        View next1View = layoutManager.findViewByPosition(index + 1);

                        if (nextView instanceof SPShortPlayItem) {
                            ((SPShortPlayItem) nextView).stopPlay();
                        }
                        if (next1View instanceof SPShortPlayItem) {
                            ((SPShortPlayItem) next1View).stopPlay();
                        }

                        // playIndex sets currentPlayIndex before scrolling, so a programmatic jump
                        // matches here and is started by playIndex instead. Settling back on the
                        // same page does not restart it.
                        if (index != currentPlayIndex) {
                            ((SPShortPlayItem) v).start();

                            ((SPShortPlayItem) v).clearMode(clearMode);
                        }
                        currentPlayIndex = index;
                    }
                }
            }
        });

        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        episodeBar = new SPConstraintLayout(getContext());
        episodeBar.setBackgroundColor(SPColor.getColorWithAlpha(0.1f, SPColor.white));
        // Goes from transparent at the bottom to opaque black at the top, which darkens the
        // 100-tall strip behind the top controls.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0, 0xff000000});
        gradientView = new SPConstraintLayout(getContext());
        gradientView.setBackground(gradientDrawable);

        episodeBarText = new SPTextView(getContext(), SPSize.body, SPColor.white);

        episodeBarSelect = new SPTextView(getContext(), SPSize.title, SPColor.white);
        episodeBarSelect.setText(R.string.episode_select);

        episodeBarNav = new SPImageButton(getContext(), R.drawable.ic_nav_grey);
        episodeBarNav.setRotation(90);
        // Because this view is not clickable, taps on the arrow fall through to episodeBar
        // underneath it.
        episodeBarNav.setClickable(false);

        clearBtn = new SPImageButton(getContext(), R.drawable.ic_short_full_enter);

        clearBtn.setOnClickListener(v -> {
            // The new mode is applied to the current page at once; later pages get it when the
            // scroll listener starts them.
            clearMode = !clearMode;
            if (getCurrentPlayItem()!=null){
                getCurrentPlayItem().clearMode(clearMode);
            }
            // INVISIBLE rather than GONE keeps the views measured, so constraints that centre on
            // backButton still resolve.
            if (clearMode) {
                clearBtn.setImageResource(R.drawable.ic_short_full_exit);
                movieName.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
            } else {
                clearBtn.setImageResource(R.drawable.ic_short_full_enter);
                backButton.setVisibility(View.VISIBLE);
                movieName.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
            }

        });

        episodeBar.setOnClickListener(v -> {

            SPLoading.getInstance().show();
            ArrayList<SPEpisode> episodes = new ArrayList<>();
            // When episodes are null, the loading indicator that was already shown is hidden
            // again before returning.
            if (movie.episodes == null) {
                SPLoading.getInstance().hide();
                return;
            }
            for (SPEpisode episode : movie.episodes) {
                // viewColumn 6 and viewType 1010 are set on each deepCopy result, not on
                // movie.episodes, whose items the pager shows with type 1062.
                SPEpisode e = (SPEpisode) episode.deepCopy();
                e.viewColumn = 6;
                e.viewType = 1010;
                episodes.add(e);
            }
            // Clears the flag that loadData put on episode 0, then marks the playing one. For
            // example, currentPlayIndex 4 highlights copy 4. At index 0, the same item is set
            // false and then true.
            episodes.get(0).isActive = false;
            episodes.get(currentPlayIndex).isActive = true;
            SPActionSheet sp = SPActionSheet.create(getContext()).setTitle(R.string.episodes).setPadding(5).setData(episodes).onClick(SPShortPlayerFragment.this).show();
            // Waits 300 ms so the sheet list is laid out before the loader is hidden and the
            // active episode is centred.
            sp.postDelayed(() -> {
                SPLoading.getInstance().hide();
                sp.recyclerView.smoothScrollToPositionCenter(currentPlayIndex);
            }, 300);

            // 自定义dialog的底色
            sp.titleView.setTextColor(SPColor.white);
            sp.getContainer().setBackgroundColor(SPColor.black);
            sp.recyclerView.setBackgroundColor(SPColor.black);
        });

        // Children added later draw on top, so recyclerView goes first and every overlay sits
        // above the video pages.
        view.addViews(recyclerView, gradientView, backButton, moreButton, movieName, episodeBar, episodeBarText, episodeBarSelect, episodeBarNav, clearBtn);

        SPDPLayout.init(gradientView).widthMatchParent().topToTopOf(view).height(100);

        // The status bar height is used as the top offset so the back button sits below the status
        // bar.
        SPDPLayout.init(backButton).size(44).leftToLeftOf(view, 15).topToTopOf(view, SPUtils.getStatusBarHeight(getContext()));
        SPDPLayout.init(moreButton).size(44).padding(12).rightToRightOf(view, 15).centerY(backButton);

        SPDPLayout.init(movieName).widthMatchParent(view, 60).centerY(backButton);

        SPDPLayout.init(clearBtn).size(44).centerY(episodeBar).rightToRightOf(view, 20);

        // The bar stretches from 20 on the left to 10 short of clearBtn, and clearBtn is centred
        // vertically on it.
        SPDPLayout.init(episodeBar).leftToLeftOf(view, 20).rightToLeftOf(clearBtn, 10).widthMatchConstraint().bottomToBottomOf(view, 20).height(60).radius(15);
        SPDPLayout.init(episodeBarSelect).centerY(episodeBar).rightToRightOf(episodeBar).marginRight(15);
        SPDPLayout.init(episodeBarText).centerY(episodeBar).rightToLeftOf(episodeBarSelect);
        SPDPLayout.init(episodeBarNav).centerY(episodeBar).leftToLeftOf(episodeBar).size(44).padding(13).leftToLeftOf(view, 30);
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent();

        // Called last because loadData writes into movieName and episodeBarText, which must exist
        // by now.
        loadData();

    }

    @Override
    public void loadData() {

        // The dialog in onChildAction also sets this param before calling loadData again, which
        // reloads a different drama into the same pager.
        SPMovie movie = getParam(SPMovie.class, "movie");
        this.movie = movie;
        // Shows the name from the param straight away, before the request returns.
        movieName.setText(movie.name);

        // Requests one movie with its episodes; the response replaces this.movie.
        SPApi.post(SPMovie.class, "movie@movie.one").addParam("id", movie.id).addParam("modelConfig", "singleWithEpisodes").onOne(item -> {

            this.movie = item;
            // With 40 total and 25 updated, the update text is used; when total equals updated,
            // the total text is used. Both strings receive both numbers.
            if (item.total_episode > item.updated_episode) {
                episodeBarText.setText(SPUtils.getFormatString(R.string.short_episode_update_text, item.total_episode, item.updated_episode));
            } else {
                episodeBarText.setText(SPUtils.getFormatString(R.string.short_episode_total_text, item.total_episode, item.updated_episode));
            }

            // Links each episode back to the fetched movie.
            for (SPEpisode episode : item.episodes) {
                episode.movie = this.movie;
            }
            item.episodes.get(0).isActive = true;
            this.movie.episodes = item.episodes;
            // Replacing the adapter data with type 1062 also resets the pager when a new drama is
            // loaded.
            recyclerView.adapter.setData(item.episodes, 1062, -1);

            // The 1000 ms delay gives the new pages time to lay out. playIndex(0) also resets
            // currentPlayIndex for a reloaded drama.
            recyclerView.postDelayed(() -> {
                playIndex(0);
            }, 1000);


        });

    }

    @Override
    public void onChildAction(String action, Object item) {

        // "complete" is reported by a page when its episode ends.
        if (action.equals("complete")) {
            // With 10 episodes, index 3 scrolls to 4 and the scroll listener starts it once idle.
            // Index 9 fetches recommendations instead.
            if (currentPlayIndex < movie.episodes.size() - 1) {
                recyclerView.smoothScrollToPosition(currentPlayIndex + 1);
            } else if (currentPlayIndex == movie.episodes.size() - 1) {
                SPLoading.getInstance().show();
                // Asks for two movies in random order, filtered by the category value.
                SPApi.post(SPMovie.class, "movie@movie.all")
                        .addParam("order[id]", "rand")
                        .addParam("having[category]", 212)
                        .addParam("filter[take]", 2).onAll(list -> {
                            // Skips the dialog if the fragment has lost its context while the
                            // request was running.
                            if (getContext() == null) return;
                            try {
                                SPShortRecDialog sp = new SPShortRecDialog(getContext());
                                sp.setMovies(list);
                                // Picking a movie stores it as the "movie" param and reruns
                                // loadData, reusing this fragment and pager.
                                sp.setOnClick(m -> {
                                    sp.hide();
                                    setParam("movie", m);
                                    loadData();
                                });

                                sp.show();
                            } catch (Exception e) {

                            }
                        })
                        .onComplete(response -> {
                            // Hides the loader shown before the request and logs the response code
                            // and message.
                            SPLoading.getInstance().hide();
                            LogUtils.w(response.rc, response.msg);
                        });
            }
        }
    }

    public void playIndex(int index) {

        // Set before scrolling so the scroll listener sees no change and does not start the page a
        // second time.
        currentPlayIndex = index;
        recyclerView.scrollToPosition(index);
        // After 100 ms the page at index should be attached. If it is not, nothing starts.
        recyclerView.postDelayed(() -> {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) return;
            View v = layoutManager.findViewByPosition(index);
            if (v instanceof SPShortPlayItem) {
                ((SPShortPlayItem) v).start();
            }
        }, 100);
    }

    // 剧集切换
    @Override
    public void onItemClick(SPActionSheet actionSheet, int index, SPEpisode episode) {
        // Sheet positions match pager positions because the sheet list is built from
        // movie.episodes in order.
        playIndex(index);
        actionSheet.hide();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the app-wide player managers as killed and releases them when the player closes.
        if (SPApplication.app() != null && SPApplication.app().playerManagerList != null) {
            for (SPPlayerManager playerManager : SPApplication.app().playerManagerList) {
                playerManager.killed = true;
                playerManager.release();
                SPApplication.app().playerManagerList.remove(playerManager);
            }
        }


        // Removes the locally stored "short_resolution" value when the fragment is destroyed.
        SPUtils.deleteLocalData("short_resolution");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Routes pause through onHide so backgrounding the app pauses playback the same way hiding
        // the fragment does.
        onHide();
    }

    @Override
    public void onHide() {
        super.onHide();
        if (getCurrentPlayItem() != null) {
            getCurrentPlayItem().pause();
        }
    }

    /**
     * Returns null until the pager is laid out, or when the page at currentPlayIndex is not
     * attached.
     */
    public SPShortPlayItem getCurrentPlayItem() {
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() != null) {
                View v = recyclerView.getLayoutManager().findViewByPosition(currentPlayIndex);
                if (v instanceof SPShortPlayItem) {
                    return (SPShortPlayItem) v;
                }
            }
        }
        return null;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Restores the status bar style on return, because another screen may have changed it
        // while this one was hidden.
        SPUtils.lightStatusBar(true);
        if (getCurrentPlayItem() != null) {
            getCurrentPlayItem().resume();
        }
    }
}
