/*
 * Adds episode picking to the video player controls. setupControlView adds an episode button under
 * the speed button and an episode list inside the mask overlay. setMovie loads the episodes and
 * sets the button's starting visibility, and portrait and setMode later show or hide the button as
 * the mode and orientation change. Tapping the button fades the mask in with the list. Choosing an
 * episode fades the mask out and passes the item's tag to the listener's onSelectEpisode.
 */
package com.lanlarex.tiyatir.view.video;

import android.content.Context;
import android.view.View;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPImageButton;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPAnimate;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMovie;

public class SPMoviePlayerControlView extends SPVideoPlayerControlView implements SPRecyclerView.Listener<SPEpisode> {

    SPImageButton episodeButton;
    SPMovie movie;
    SPRecyclerView recyclerView;

    public SPMoviePlayerControlView(Context context) {
        super(context);
    }

    @Override
    public void setupControlView() {
        super.setupControlView();

        recyclerView = new SPRecyclerView(getContext(), true, 4);
        recyclerView.setListener(this);
        recyclerView.setVisibility(View.INVISIBLE);

        // The list is forced left-to-right whatever the app's layout direction.
        recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        episodeButton = new SPImageButton(getContext(), R.drawable.ic_app);
        episodeButton.setVisibility(View.INVISIBLE);
        // Opening the picker makes the list visible before the mask fades in over 100, so the list
        // appears together with the mask.
        episodeButton.setOnClickListener(view -> {
            recyclerView.setVisibility(View.VISIBLE);
            SPAnimate.init(mask).show(100);
            handler.sendEmptyMessage(2001);
            handler.sendEmptyMessage(2003);
        });

        mask.addViews(recyclerView);
        view.addViews(episodeButton);

        SPDPLayout.init(episodeButton).rtlOnly().size(44).topToBottomOf(speedButton).bottomToBottomOf(view, 60).rightToRightOf(view, 50);
        // The speed button is re-anchored above the episode button so the two form a vertical
        // chain.
        SPDPLayout.update(speedButton).bottomToTopOf(episodeButton);

        SPDPLayout.init(recyclerView).rtlOnly().width(300).rightToRightOf(mask).padding(15).centerY(mask);

    }

    @Override
    public void portrait(boolean isPortrait) {
        super.portrait(isPortrait);

        // Skipped with no movie or in full screen, so the visibility chosen by setMode in full
        // screen is not overridden on rotation.
        if (movie == null || manager.playerMode == SPConstant.PlayerMode.FullScreen)
            return;

        // Single-episode movies are left alone here, keeping the hidden state set by setMovie or
        // setMode.
        if (movie.total_episode > 1) {
            episodeButton.setVisibility(isPortrait ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setMode(SPConstant.PlayerMode mode) {
        super.setMode(mode);

        // While locked, a mode change first runs the lock button's own click handling.
        if (locked) {
            lockButton.performClick();
        }

        switch (mode) {
            case Normal:
                episodeButton.setVisibility(INVISIBLE);
                break;

            case Portrait:
            case FullScreen:
                // Without a movie the method returns and the button keeps its current state.
                if (movie == null)
                    return;
                if (movie.total_episode > 1) {
                    episodeButton.setVisibility(VISIBLE);
                } else {
                    episodeButton.setVisibility(INVISIBLE);
                }
                break;
        }
    }

    /**
     * m must not be null, because total_episode is read straight away.
     */
    public void setMovie(SPMovie m) {
        movie = m;
        if (movie.total_episode > 1) {

            // Only full screen shows the button at once. In other modes it stays hidden until
            // portrait or setMode shows it.
            if (manager.playerMode == SPConstant.PlayerMode.FullScreen) {
                episodeButton.setVisibility(VISIBLE);
            } else {
                episodeButton.setVisibility(INVISIBLE);
            }

            recyclerView.adapter.setData(m.episodes, 1010);
            view.requestLayout();
        } else {
            episodeButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onItemClick(int tag, SPEpisode data) {
        SPAnimate.init(mask).on(new SPAnimate.SPAnimateListener() {
            @Override
            public void onAnimationState(SPConstant.SPAnimateState state) {
                switch (state) {
                    case Complete:
                        recyclerView.setVisibility(INVISIBLE);
                        break;
                }
            }
        }).hide(100);

        if (listener != null) {
            listener.onSelectEpisode(tag);
        }
    }
}
