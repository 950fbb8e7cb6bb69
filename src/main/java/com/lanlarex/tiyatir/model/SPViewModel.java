/*
 * Base for list-row models, and the Gson deserializer that turns a server array of typed sections
 * into one flat list of rows. getViewTypeInt maps each element's type string to an integer view
 * type. getData then emits an optional header SPSection, the section's items tagged with that type
 * and column count, and optional load-more or show-more rows. parseOne and parseList read the
 * element's data member into the target class. Some types have side effects instead of rows:
 * config is stored locally, and search history comes from local storage.
 */
package com.lanlarex.tiyatir.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.helper.SPApi;
import com.lanlarex.tiyatir.helper.SPColor;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SPViewModel extends SPBaseModel {

    /**
     * Free-form payload; the banner case puts its whole ArrayList of SPBanner here instead of
     * emitting one row per banner.
     */
    public Object data;
    /**
     * Set true on the final item of some sections so a row can tell that it ends its group; the
     * boxed Boolean starts as false.
     */
    public Boolean lastOne = false;
    public boolean editMode;

    public SPViewModel(){ }
    public SPViewModel(int viewType, int viewColumn){
        this.viewType = viewType;
        this.viewColumn = viewColumn;
    }

    /**
     * Names with no case fall back to 1035, and getData has no branch for 1035 (nor for
     * load_more's 1011), so such a section yields only its optional header and more rows.
     */
    public static int getViewTypeInt(String viewTypeName) {
        return switch (viewTypeName) {
            case "category" -> 1002;
            case "book_list" -> 1006;
            case "movie_list" -> 1009;
            case "load_more" -> 1011;
            case "movie_collection_list" -> 1013;
            case "movie_list_history" -> 1021;
            case "playing_book" -> 1040;
            case "book_collection_list" -> 1042;
            case "ad" -> 1033;
            case "config" -> 1034;
            case "search_history" -> 1050;
            case "search_hot" -> 1051;
            case "banner" -> 1007;
            case "weather" -> 1064;
            case "svideo_live_one" -> 1045;
            case "svideo_list"-> 1025;
            case "sapp_list"->  1041;
            default -> 1035;
        };
    }

    public static class Deserializer implements JsonDeserializer<ArrayList<SPBaseModel>> {
        /**
         * Returns the rows in the order of the server array, with each section expanded in place.
         */
        public ArrayList<SPBaseModel> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonArray throws if the element is not an array.
            JsonArray array = element.getAsJsonArray();
            ArrayList<SPBaseModel> viewModels = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JsonObject json = array.get(i).getAsJsonObject();
                // type is read before the login check, so every element must carry it, even one
                // that is then skipped.
                String viewTypeString = json.get("type").getAsString();
                //Skip all the data that requires login when the user is not logged in
                if (json.get("require_login") != null && SPUtils.getUserId() == 0){
                    // Only the presence of the key is checked, so even require_login false skips
                    // the element while the user id is 0.
                    continue;
                }
                // May be empty, as for config, and then nothing is added.
                ArrayList<SPViewModel> vmSection = getData(viewTypeString, json);

                viewModels.addAll(vmSection);
            }

            return viewModels;
        }

        /**
         * Expands one section object into rows. For example, {type:"movie_list", name:"N",
         * data:[m1,m2], showMore:1} with no viewColumn gives an SPSection at 1008/-1, then m1 and
         * m2 as SPMovie at 1009/-1, then an SPMoreModel at 1011/-1 whose moreViewType is 1009.
         */
        public ArrayList<SPViewModel> getData(String viewTypeString, JsonObject json){
            int viewColumn;
            ArrayList<SPViewModel> viewModels = new ArrayList<>();

            // A missing viewColumn becomes -1, which the items and more rows then carry.
            if (json.has("viewColumn")){
                viewColumn = json.get("viewColumn").getAsInt();
            }else{
                viewColumn = -1;
            }

            int viewType = SPViewModel.getViewTypeInt(viewTypeString);
            // A named section gets a header row ahead of its items. It is parsed from the whole
            // section object, and its type and column are forced to 1008 and -1, overriding the
            // constructor's column of 1.
            if (json.get("name") != null){
                SPSection section = SPApi.getGson().fromJson(json, SPSection.class);
                section.viewType = 1008;
                section.viewColumn = -1;
                viewModels.add(section);
            }
            // Arrow arms do not fall through, and a code with no arm adds nothing here.
            switch (viewType){
                case 1002 -> {
                    ArrayList<SPCategory> categories = parseList(json, SPCategory.class);
                    for (SPCategory category : categories) {
                        category.viewType = 1002;
                        category.viewColumn = viewColumn;
                    }

                    viewModels.addAll(categories);
                }
                case 1041 -> {
                    ArrayList<SPSApp> sApps = parseList(json, SPSApp.class);
                    for (SPSApp sapp : sApps) {
                        sapp.viewType = 1041;
                        sapp.viewColumn = viewColumn;
                    }
                    // The guard is needed because get(size - 1) throws on an empty list.
                    if (!sApps.isEmpty()) {
                        SPSApp lastApp = sApps.get(sApps.size() - 1);
                        lastApp.lastOne = Boolean.parseBoolean("true");
                    }
                    viewModels.addAll(sApps);

                }
                case 1042 ->{
                    ArrayList<SPBookCollection> books = parseList(json, SPBookCollection.class);
                    for (SPBookCollection book : books) {
                        book.viewType = viewType;
                        book.viewColumn = viewColumn;
                    }

                    if (!books.isEmpty()) {
                        SPBookCollection lastCollection = books.get(books.size() - 1);
                        lastCollection.lastOne = Boolean.parseBoolean("true");
                    }
                    viewModels.addAll(books);
                }
                case 1013 ->{
                    ArrayList<SPMovieCollection> collections = parseList(json, SPMovieCollection.class);
                    for (SPMovieCollection collection : collections) {
                        collection.viewType = 1013;
                        collection.viewColumn = viewColumn;
                    }
                    viewModels.addAll(collections);
                }
                case 1006 -> {
                    ArrayList<SPBook> books = parseList(json, SPBook.class);
                    for (SPBook book : books) {
                        book.viewType = 1006;
                        book.viewColumn = viewColumn;
                        // Marks the last book by comparing indexOf with the last index, where the
                        // other cases read the last element directly.
                        if (books.indexOf(book) == books.size() - 1 ){
                            book.lastOne = Boolean.parseBoolean("true");
                        }
                    }
                    viewModels.addAll(books);
                }
                case 1009, 1021 -> {
                    // movie_list and movie_list_history share one parse, and viewType keeps
                    // whichever of the two codes matched.
                    ArrayList<SPMovie> movies =  parseList(json, SPMovie.class);
                    for (SPMovie movie : movies) {
                        movie.viewType = viewType;
                        movie.viewColumn = viewColumn;
                    }
                    viewModels.addAll(movies);
                }
                case 1040 -> {
                    // A placeholder row with no data, emitted whatever the section's data or
                    // viewColumn.
                    SPViewModel playingBook = new SPViewModel();
                    playingBook.viewType = 1040;
                    playingBook.viewColumn = -1;
                    viewModels.add(playingBook);
                }
                case 1007 -> {
                    SPViewModel tbanner = new SPViewModel();
                    ArrayList<SPBanner> banners = parseList(json, SPBanner.class);
                    tbanner.data = banners;
                    tbanner.viewType = 1007;
                    tbanner.viewColumn = viewColumn;
                    viewModels.add(tbanner);
                }
                case 1050 -> {
                    // The items come from local search history, not from the JSON; the JSON only
                    // selects this branch.
                    ArrayList<SPCategory> histories = SPUtils.searchHistoryList();
                    // Headed, like the hot searches, by its own header row: the one with "clear".
                    if (!histories.isEmpty()) {
                        SPSection section = new SPSection(1050, 1);
                        section.name = SPUtils.getString(R.string.search_history);
                        viewModels.add(section);
                    }
                    viewModels.addAll(histories);
                }
                case 1034 -> {
                    // Adds no row: the parsed config is saved under the local key config.
                    SPConfig config = parseOne(json, SPConfig.class);
                    SPUtils.setLocalData("config", config);
                }
                case 1051 -> {
                    // A header row whose moreModel is parsed from the whole section object.
                    SPSection section = new SPSection(1051, 1);
                    section.name = SPUtils.getString((R.string.search_hot));
                    section.moreModel = SPApi.getGson().fromJson(json, SPMoreModel.class);
                    viewModels.add(section);

                    // Only each item's name is used. Each becomes a 1018 category in two columns,
                    // and lastOne is set on every one, not just the last.
                    ArrayList<SPBaseModel> histories = parseList(json, SPBaseModel.class);
                    for (SPBaseModel library : histories) {
                        SPCategory category = SPCategory.create(library.name);
                        category.setViewType(1018).setPadding(8,8).setAlight(2).setViewColumn(2).setLastOne(true).setTextColor(SPColor.getColorWithAlpha(0.85f, SPColor.text));
                        viewModels.add(category);
                    }
                }
                // Ads and weather both come as a single banner item
                case 1033, 1064 -> {
                    // The column is fixed at 1 whatever viewColumn the section sends.
                    SPBanner banner =  parseOne(json, SPBanner.class);
                    banner.viewType = viewType;
                    banner.viewColumn = 1;
                    viewModels.add(banner);
                }
                case 1045 ->{
                    // A single SPShortVideoList object, not an array, is read from data.
                    SPShortVideoList info =  parseOne(json, SPShortVideoList.class);
                    info.viewColumn = viewColumn;
                    info.viewType = viewType;
                    viewModels.add(info);
                }
                case 1025 ->{
                    ArrayList<SPShortVideoList> list = parseList(json, SPShortVideoList.class);
                    for (SPShortVideoList picture : list) {
                        picture.viewType = 1025;
                        picture.viewColumn = viewColumn;
                    }
                    viewModels.addAll(list);
                }
            }

            // loadMore and showMore are checked separately, so a section with both gets a 1031 row
            // and then a 1011 row. Each records the section's type and column in moreViewType and
            // moreViewColumn.
            if (json.get("loadMore") != null){
                SPMoreModel more = SPApi.getGson().fromJson(json, SPMoreModel.class);
                more.viewType = 1031;
                more.viewColumn = -1;
                more.moreViewType = viewType;
                more.moreViewColumn = viewColumn;
                viewModels.add(more);
            }

            if (json.get("showMore") != null){
                SPMoreModel more = SPApi.getGson().fromJson(json, SPMoreModel.class);
                more.viewType = 1011;
                more.viewColumn = -1;
                more.moreViewType = viewType;
                more.moreViewColumn = viewColumn;
                viewModels.add(more);
            }

            return viewModels;
        }

        public <T> T parseOne(JsonObject json, Class<T> classOfT){
            // Gson returns null for a null element, so a missing data member gives null.
            JsonElement data = json.get("data");
            return  SPApi.getGson().fromJson(data, classOfT);
        }

        public <T> ArrayList<T> parseList(JsonObject json, Class<T> classOfT){
            JsonElement array = json.get("data");
            // A runtime ArrayList<T> type lets Gson build T instances; a raw ArrayList.class would
            // give generic maps.
            Type type = TypeToken.getParameterized(ArrayList.class, classOfT).getType();
            ArrayList<T> results = SPApi.getGson().fromJson(array, type);
            return results;
        }

    }

}
