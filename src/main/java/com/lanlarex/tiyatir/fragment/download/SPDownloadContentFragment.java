/*
 * Shows one tab of the downloads screen, chosen by the "tag" param: either the download queue of
 * movie episodes and book chapters, or finished downloads grouped into movies and books, each
 * group under a section header. loadData rebuilds the whole list from the download tables. It runs
 * again whenever a DownloadState message arrives on the EventBus, so most actions here change the
 * tables or PRDownloader and then post that message, or rely on it arriving. The bottom menu holds
 * either the download-all/delete-all pair or a delete/cancel edit toggle. Clicks from both
 * recycler views and from action sheets go through the onItemClick overloads, and currentEpisode
 * carries the tapped queue row from the list click into the sheet click.
 */
package com.lanlarex.tiyatir.fragment.download;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.base.SPRecyclerView;
import com.lanlarex.tiyatir.fragment.book.SPBookPlayerBaseFragment;
import com.lanlarex.tiyatir.fragment.book.SPBookPlayerFragment;
import com.lanlarex.tiyatir.fragment.book.SPBookReadFragment;
import com.lanlarex.tiyatir.fragment.movie.SPMoviePlayerFragment;
import com.lanlarex.tiyatir.general.SPConstant;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPDPLayout;
import com.lanlarex.tiyatir.helper.SPUtils;
import com.lanlarex.tiyatir.model.SPBook;
import com.lanlarex.tiyatir.model.SPBookChapter;
import com.lanlarex.tiyatir.model.SPCategory;
import com.lanlarex.tiyatir.model.SPEpisode;
import com.lanlarex.tiyatir.model.SPMessage;
import com.lanlarex.tiyatir.model.SPMovie;
import com.lanlarex.tiyatir.model.SPSection;
import com.lanlarex.tiyatir.model.SPViewModel;
import com.lanlarex.tiyatir.view.common.SPLoading;
import com.lanlarex.tiyatir.view.dialog.SPActionSheet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as listener both for its two recycler views, whose rows are SPViewModel, and for action
 * sheets whose rows are SPCategory.
 */
public class SPDownloadContentFragment extends SPBaseFragment implements SPRecyclerView.Listener<SPViewModel>, SPActionSheet.Listener<SPCategory> {

    SPRecyclerView recyclerView;
    SPRecyclerView bottomMenu;
    /**
     * True while the downloaded tab is in delete mode. It is copied into every row so rows can
     * render it, and each loadData resets it to false.
     */
    boolean editMode;
    /**
     * Any value other than "downloading" is handled as the downloaded tab.
     */
    String type; //downloading, downloaded
    /**
     * Set by updateMenus and used only to pick the label of the first bottom-menu button.
     */
    boolean allStarted;
    ArrayList<SPViewModel> list;

    /**
     * Queue row (an SPEpisode or SPBookChapter) last tapped. The action-sheet callback reads it to
     * decide which download to start, pause or delete.
     */
    SPViewModel currentEpisode;

    @Override
    public void setupView() {
        super.setupView();

        // Must be set before loadData runs, because loadData calls equals on it.
        type = getParam("tag");

        recyclerView = new SPRecyclerView(getContext(), true, 12);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setListener(this);

        bottomMenu = new SPRecyclerView(getContext(), true, 12);
        // The bottom menu shares this fragment as listener, so its buttons arrive in onItemClick
        // as SPCategory rows.
        bottomMenu.setListener(this);

        view.addViews(recyclerView, emptyView, bottomMenu);

        // Bottom padding of 90 leaves room for the bottom menu overlaid on the list.
        SPDPLayout.init(recyclerView).widthMatchParent().heightMatchParent().padding(5, 10, 5, 90);
        // The empty view is sized from half the screen width, converted to dp, and centered in the
        // fragment view.
        SPDPLayout.init(emptyView).size(SPUtils.px2dp(SPUtils.getScreenPxWidth()/2)).center(view);
        SPDPLayout.init(bottomMenu).widthMatchParent().bottomToBottomOf(view, 15).heightWrapContent();

        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();

        // Every reload leaves edit mode and builds a fresh list, which is handed to the adapter at
        // the end.
        editMode = false;
        list = new ArrayList<>();
        emptyView.setVisibility(View.GONE);
        // Shown by default. It is hidden again below only when both groups come out empty.
        bottomMenu.setVisibility(View.VISIBLE);

        if (type.equals("downloading")) {
            ArrayList<SPViewModel> movies = new ArrayList<>();
            for (SPEpisode item: SPEpisode.getTable().downloadQueue()) {
                // Queue rows take the full width, one per row.
                item.viewType = 1030;
                item.viewColumn = 1;
                movies.add(item);
            }
            // A header is added only when its group has rows, so an empty group leaves no title
            // behind.
            if (movies.size() > 0) {
                SPSection section = new SPSection();
                section.name = SPUtils.getString(R.string.movie);
                section.viewType = 1027;
                this.list.add(section);
            }
            this.list.addAll(movies);

            ArrayList<SPViewModel> books = new ArrayList<>();
            for (SPBookChapter item: SPBookChapter.getTable().downloadQueue()) {
                item.viewType = 1052;
                item.viewColumn = 1;
                books.add(item);
            }

            if (books.size() > 0) {
                SPSection section = new SPSection();
                section.name = SPUtils.getString(R.string.vbook);
                section.viewType = 1027;
                this.list.add(section);
            }
            this.list.addAll(books);

            // The queue tab gets the download-all/delete-all pair rather than the edit toggle.
            updateMenus();
        }
        else {
            ArrayList<SPViewModel> movies = new ArrayList<>();
            for (SPMovie item: SPMovie.getTable().downloaded()) {
                // A movie is listed only if it has at least one downloaded episode. Those episodes
                // are attached to it and it is marked local. For example, a movie with zero
                // downloaded episodes is skipped entirely.
                List<SPEpisode> episodes = SPEpisode.getTable().downloaded(item.id);
                if (episodes.size() > 0) {
                    item.viewType = 1009;
                    // Movies are laid out three per row. Books, below, are two per row.
                    item.viewColumn = 3;
                    item.episodes = new ArrayList<>();
                    item.episodes.addAll(episodes);
                    item.local = true;
                    movies.add(item);
                }
            }
            if (movies.size() > 0) {
                SPSection section = new SPSection();
                section.name = SPUtils.getString(R.string.movie);
                section.viewType = 1027;
                this.list.add(section);
            }
            this.list.addAll(movies);

            ArrayList<SPViewModel> books = new ArrayList<>();
            for (SPBook item: SPBook.getTable().downloaded()) {
                // Same rule as for movies: books with no downloaded chapter are left out.
                List<SPBookChapter> chapters = SPBookChapter.getTable().downloaded(item.id);
                if (chapters.size() > 0) {
                    item.viewType = 1006;
                    item.viewColumn = 2;
                    item.chapters = new ArrayList<>();
                    item.chapters.addAll(chapters);
                    item.local = true;
                    books.add(item);
                }
            }

            if (books.size() > 0) {
                SPSection section = new SPSection();
                section.name = SPUtils.getString(R.string.vbook);
                section.viewType = 1027;
                this.list.add(section);
            }
            this.list.addAll(books);

            // The downloaded tab gets the single edit toggle instead of the queue buttons.
            updateEditButton();
        }

        // Nothing in either group: the empty view is shown and the bottom menu hidden, so no menu
        // action can be taken on an empty tab.
        if (this.list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.GONE);
        }

        recyclerView.adapter.setData(this.list);
    }

    /**
     * Builds one full-width button with id -3. Outside edit mode it reads Delete in the danger
     * color; inside edit mode it reads Cancel in normal text color.
     */
    public void updateEditButton() {
        ArrayList<SPCategory> menus = new ArrayList<>();
        menus.add(SPCategory.create(editMode? R.string.cancel : R.string.delete).setViewType(1018)
                .setViewColumn(1).setId(-3)
                .setTextColor(editMode? SPColor.text : SPColor.danger)
                .setMarginHorizontal(10)
                .setPadding(10)
                .setMarginTop(10)
                .setBackgroundColor(SPColor.tagBackground));
        bottomMenu.adapter.setData(menus);
    }
    
    /**
     * The first button reads pause-all when any queued episode's download is RUNNING according to
     * PRDownloader. For example, one running out of three queued gives the pause label. The scan
     * covers the episode queue, and both buttons take half a row each.
     */
    public void updateMenus() {
        allStarted = false;
        for (SPEpisode episode: SPEpisode.getTable().downloadQueue()) {
            if (PRDownloader.getStatus(episode.downloadId) == Status.RUNNING) {
                allStarted = true;
            }
        }

        ArrayList<SPCategory> menus = new ArrayList<>();
        menus.add(SPCategory.create(allStarted? R.string.download_all_pasue : R.string.download_all).setViewType(1018)
                .setViewColumn(2)
                .setMarginHorizontal(10)
                .setPadding(10)
                .setMarginTop(10)
                .setBackgroundColor(SPColor.tagBackground));
        menus.add(SPCategory.create(R.string.delete_all).setViewType(1018)
                .setViewColumn(2)
                .setMarginHorizontal(10)
                .setPadding(10)
                .setMarginTop(10)
                .setTextColor(SPColor.danger)
                .setBackgroundColor(SPColor.tagBackground));
        bottomMenu.adapter.setData(menus);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for as long as the fragment is attached, so DownloadState messages reload
        // this tab even while the other tab is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSPMessage(SPMessage message) {
        if (message.type == SPConstant.MessageType.DownloadState) {
            // EventBus delivers on the posting thread, which can be a worker thread such as the
            // delete threads below. The reload is therefore moved to the UI thread.
            ThreadUtils.runOnUiThread(() -> loadData());
        }
    }

    @Override
    public void onItemClick(int index, SPViewModel data) {
        if (data instanceof SPEpisode) {
            // Kept for the sheet callback, which receives only the chosen SPCategory and not the
            // row.
            currentEpisode = data;
            ArrayList<SPCategory> menus = new ArrayList<>();
            // A downloadState of 2 offers Stop; any other state offers Start. Delete and Cancel
            // always follow.
            if (((SPEpisode) data).downloadState == 2) {
                menus.add(SPCategory.create(R.string.stop));
            }
            else {
                menus.add(SPCategory.create(R.string.start));
            }

            menus.add(SPCategory.create(R.string.delete).setTextColor(SPColor.danger));
            // Cancel has no case in the sheet handler, so choosing it only closes the sheet.
            menus.add(SPCategory.create(R.string.cancel).setLastOne(true));

            SPActionSheet.create(getContext()).setTitle(R.string.select_action)
                    .setData(menus, 1018, 1)
                    .onClick(this).show();
        }
        else if (data instanceof SPBookChapter) {
            // Chapters get the same start/stop/delete sheet as episodes; the sheet handler tells
            // them apart by type.
            currentEpisode = (SPBookChapter) data;

            ArrayList<SPCategory> menus = new ArrayList<>();
            if (((SPBookChapter) data).downloadState == 2) {
                menus.add(SPCategory.create(R.string.stop));
            }
            else {
                menus.add(SPCategory.create(R.string.start));
            }

            menus.add(SPCategory.create(R.string.delete).setTextColor(SPColor.danger));
            menus.add(SPCategory.create(R.string.cancel).setLastOne(true));

            SPActionSheet.create(getContext()).setTitle(R.string.select_action)
                    .setData(menus, 1018, 1)
                    .onClick(this).show();
        }else if (data instanceof SPMovie) {
            // In edit mode, a movie with more than one episode opens a picker of its downloaded
            // episodes. Otherwise its downloads go through a single confirm.
            if (editMode) {
                if (((SPMovie) data).total_episode > 1) {
                    showCollectionDeleteDialog(data.id, "movie");
                }
                else {
                    deleteCollection(data.id, "movie");
                }
            }
            else {
                SPMoviePlayerFragment fragment = new SPMoviePlayerFragment();
                fragment.setParam("movie", data);
                navigator.navigateTo(fragment);
            }
        } else if (data instanceof SPBook) {
            SPBook book = (SPBook) data;
            if (editMode) {
                // In edit mode, books always open the chapter picker, whatever their chapter
                // count.
                showCollectionDeleteDialog(book.id, "book");
            }
            else {
                SPBookPlayerBaseFragment fragment;
                // content_type 1 opens the player fragment. Type 2 and any other value open the
                // reader.
                if (book.content_type == 1) {
                    fragment = new SPBookPlayerFragment();
                } else if (book.content_type == 2) {
                    fragment = new SPBookReadFragment();
                } else {
                    fragment = new SPBookReadFragment();
                }

                fragment.setParam("book", book);
                navigator.navigateTo(fragment);
            }
        }
        else if (data instanceof SPCategory) {
            // -3 is the edit/cancel toggle button
            if (data.id == -3) {
                editMode = !editMode;

                // The flag is written into every row, section headers included, and the whole
                // adapter is redrawn.
                for (SPViewModel item: list) {
                    item.editMode = editMode;
                }

                recyclerView.adapter.notifyDataSetChanged();
                updateEditButton();
                return;
            }

            // Buttons are matched by the string resource they were created with, which
            // SPCategory.create stores as the id.
            switch (data.id) {
                case R.string.download_all:
                    // Start-all is passed to the scanDownload methods of both tables.
                    SPEpisode.scanDownload();
                    SPBookChapter.scanDownload();
                    break;
                case R.string.download_all_pasue:

                    // Pause-all pauses only downloads that PRDownloader reports as RUNNING, in
                    // both queues.
                    for (SPEpisode episode: SPEpisode.getTable().downloadQueue()) {
                        if (PRDownloader.getStatus(episode.downloadId) == Status.RUNNING) {
                            PRDownloader.pause(episode.downloadId);
                        }
                    }

                    for (SPBookChapter book: SPBookChapter.getTable().downloadQueue()) {
                        if (PRDownloader.getStatus(book.downloadId) == Status.RUNNING) {
                            PRDownloader.pause(book.downloadId);
                        }
                    }

                    break;
                case R.string.delete_all:
                    SPActionSheet.create(getContext()).setTitle(R.string.confrim_delete)
                            .confirm()
                            .onConfirm((sheet, isYes) -> {
                                if (isYes) {
                                    // The deletes run on a worker thread behind the loading
                                    // overlay. The overlay is hidden and DownloadState posted on
                                    // the UI thread, and that message reloads this tab.
                                    SPLoading.getInstance(getContext()).show();
                                    new Thread(() -> {
                                        for (SPEpisode episode: SPEpisode.getTable().downloadQueue()) {
                                            episode.deleteDownload();
                                        }
                                        for (SPBookChapter book: SPBookChapter.getTable().downloadQueue()) {
                                            book.deleteDownload();
                                        }
                                        ThreadUtils.runOnUiThread(() -> {
                                            SPLoading.getInstance(getContext()).hide();
                                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                                        });
                                    }).start();
                                }
                                // The confirm sheet closes whether the answer is yes or no.
                                sheet.hide();
                            }).show();
                    break;
            }
        }
    }

    /**
     * Handles the start/stop/delete sheet opened from a queue row. It acts on currentEpisode,
     * which onItemClick set just before showing the sheet.
     */
    @Override
    public void onItemClick(SPActionSheet sheet, int id, SPCategory data) {
        switch (data.id) {
            case R.string.start:
                if (currentEpisode instanceof SPEpisode) {
                    // Start goes through the table's own runDownload, not PRDownloader directly.
                    // Stop, below, pauses the row's downloadId directly.
                    SPEpisode.runDownload((SPEpisode)currentEpisode);
                }
                else if (currentEpisode instanceof SPBookChapter) {
                    SPBookChapter.runDownload((SPBookChapter)currentEpisode);
                }
                break;
            case R.string.stop:
                if (currentEpisode instanceof SPBookChapter) {
                    PRDownloader.pause(((SPBookChapter) currentEpisode).downloadId);
                }
                if (currentEpisode instanceof SPEpisode) {
                    PRDownloader.pause(((SPEpisode) currentEpisode).downloadId);
                }
                break;
            case R.string.delete:
                if (currentEpisode instanceof SPBookChapter) {
                    ((SPBookChapter) currentEpisode).deleteDownload();
                }
                if (currentEpisode instanceof SPEpisode) {
                    ((SPEpisode) currentEpisode).deleteDownload();
                }
                // After a single delete, this tab is told to reload and both queues are scanned
                // again.
                EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                SPEpisode.scanDownload();
                SPBookChapter.scanDownload();
                break;
        }

        // Every choice, Cancel included, ends by closing the sheet.
        sheet.hide();
    }

    /**
     * After a confirm, deletes on a worker thread every downloaded chapter of the collection when
     * type is "book", or every downloaded episode for any other type. DownloadState is posted from
     * that worker thread; onSPMessage moves the reload to the UI thread.
     */
    public void deleteCollection(int id, String type) {
        SPActionSheet.create(getContext()).confirm()
                .setTitle(R.string.confrim_delete)
                .onConfirm((sheet, confirm) -> {
                    if (confirm) {
                        SPLoading.getInstance(getContext()).show();
                        new Thread(() -> {
                            if (type.equals("book")) {
                                List<SPBookChapter> chapters = SPBookChapter.getTable().downloaded(id);
                                for (SPBookChapter chapter : chapters) {
                                    chapter.deleteDownload();
                                }
                            } else {
                                List<SPEpisode> episodes = SPEpisode.getTable().downloaded(id);
                                for (SPEpisode episode : episodes) {
                                    episode.deleteDownload();
                                }
                            }

                            EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                            ThreadUtils.runOnUiThread(() -> SPLoading.getInstance(getContext()).hide());
                        }).start();
                    }
                }).show();
    }


    /**
     * Lists a delete-all button plus each downloaded item of the collection. Taps go to an
     * onCollectionItemDelete bound to the same id and type.
     */
    public void showCollectionDeleteDialog(int id, String type) {
        SPActionSheet.create(getContext()).setTitle(R.string.select_delete)
                .setData(getBatchItem(id, type))
                .setPadding(5)
                .onClick(new onCollectionItemDelete(id, type)).show();
    }

    /**
     * Builds the picker rows: a danger-colored delete-all button, a spacer of 10, then each
     * downloaded chapter or episode. Each item is replaced by its deepCopy before its view fields
     * are set: six per row, inactive and in edit mode.
     */
    public ArrayList getBatchItem(int id, String type) {
        ArrayList<SPViewModel> items = new ArrayList<>();

        items.add(SPCategory.create(R.string.delete_all).setViewType(1018)
                .setViewColumn(1)
                .setMarginHorizontal(5)
                .setMarginTop(10)
                .setPadding(10)
                .setTextColor(SPColor.danger)
                .setBackgroundColor(SPColor.tagBackground));
        items.add(SPCategory.makeSpace(10));

        if (type.equals("book")) {
            for (SPBookChapter chapter: SPBookChapter.getTable().downloaded(id)) {
                chapter = chapter.deepCopy();
                chapter.viewColumn = 6;
                chapter.isActive = false;
                chapter.editMode = true;
                chapter.viewType = 2006;

                items.add(chapter);
            }
        }
        else {
            for (SPEpisode episode: SPEpisode.getTable().downloaded(id)) {
                episode = (SPEpisode) episode.deepCopy();
                episode.viewColumn = 6;
                episode.isActive = false;
                episode.editMode = true;
                episode.viewType = 1016;

                items.add(episode);
            }
        }

        return items;
    }

    /**
     * Sheet listener bound to one collection. The sheet rows do not carry the collection id, so it
     * and the type are kept here for refills and for delete-all.
     */
    public class onCollectionItemDelete implements SPActionSheet.Listener<SPViewModel> {

        public int collectionId;
        public String type;

        public onCollectionItemDelete(int collectionId, String type) {
            this.collectionId = collectionId;
            this.type = type;
        }

        @Override
        public void onItemClick(SPActionSheet sheet, int id, SPViewModel data) {
            if (data instanceof SPCategory) {
                if (data.id == R.string.delete_all) {
                    // Delete-all goes through the same confirm path as a single-episode movie, and
                    // the picker closes right away.
                    deleteCollection(collectionId, type);
                    sheet.hide();
                }
            }
            else if (data instanceof SPEpisode) {
                // A single item is deleted (its row and its file) at once, without a confirmation step.
                ((SPEpisode) data).deleteDownload();
                // After 100 ms the table is queried again. If no downloaded episode remains, the
                // sheet closes and DownloadState is posted; otherwise the sheet is refilled from
                // getBatchItem so the removed row drops out.
                sheet.postDelayed(() -> {

                    if (SPEpisode.getTable().downloaded(collectionId).size() == 0) {
                        sheet.hide();
                        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));
                    } else {
                        sheet.setData(getBatchItem(collectionId, type));
                    }

                }, 100);
            }
            else if (data instanceof SPBookChapter) {

                ((SPBookChapter) data).deleteDownload();

                // Same 100 ms re-check as for episodes, here against the chapters downloaded for
                // the collection.
                sheet.postDelayed(() -> {

                    if (SPBookChapter.getTable().downloaded(collectionId).size() == 0) {
                        sheet.hide();
                        EventBus.getDefault().post(new SPMessage(SPConstant.MessageType.DownloadState));

                        // The chapter branch also reloads this tab directly, in addition to the
                        // posted message.
                        loadData();
                    }
                    else {
                        sheet.setData(getBatchItem(collectionId, type));
                    }

                }, 100);
            }
        }
    }
}
