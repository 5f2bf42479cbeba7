/*
 * Loads a JSON menu definition and turns it into ActionItem trees, either from text supplied
 * through setMenuData or from the assets file menu.json. All lookups share one lazily parsed root
 * object: each public getter calls initMenu first if nothing is parsed yet, then reads arrays
 * keyed by action id and converts them with jsonToActionItem and jsonArrayToMenuList, which call
 * each other recursively for nested MenuList entries. The favourites path combines the menu tree
 * with per-menu flags and indexes from SharedPreUtil to build an ordered display list ending in
 * the "Add" item.
 */
package com.peldavan.client.sdk.core.util;

import android.content.Context;

import com.peldavan.client.sdk.core.entity.ActionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单数据解析工具类
 *
 */
public class MenuDataUtil {

    private static final String TAG = "MenuDataUtil";

    /**
     * Created on the first getInstance call and reused afterwards, so the parsed menu and the
     * caches below are kept for the life of the process.
     */
    private static MenuDataUtil menuDataUtil = null;

    /**
     * Holds the first-level menu list, shared by getAllMenuList and getFavoritesData.
     * getAllMenuList only builds it when it is null, but getFavoritesData rebuilds and overwrites
     * it on every call.
     */
    private List<ActionItem> list = null;

    private SharedPreUtil sharedPreUtil = null;

    /**
     * Menu JSON text that takes priority over assets/menu.json. It is only read while jsonData is
     * still null, so setMenuData has to be called before the first lookup to have any effect.
     */
    private String MenuData = "";

    /**
     * Root object of the parsed menu; each key maps an action id to a JSON array of menu items. It
     * stays null if the source text is empty or fails to parse, and in that case every getter
     * retries initMenu on its next call.
     */
    private JSONObject jsonData = null;

    /**
     * Scratch list for the favourites that are found. getFavoritesData clears it, parseDisplayList
     * fills it and sortDisplayList reorders it in place.
     */
    private List<ActionItem> favItems = new ArrayList<ActionItem>();

    public static MenuDataUtil getInstance() {
        if (menuDataUtil == null) {
            menuDataUtil = new MenuDataUtil();
        }
        return menuDataUtil;
    }

    /**
     * 获取全部二级目录
     *
     * @param context
     * @return
     */
    @Deprecated
    public List<ActionItem> getAllMenuList(Context context) {
        if (jsonData == null) {
            initMenu(context);
        }

        // The first-level items come from the MenuList of the "Add" entry under
        // Constant.ID_UI_MYFAVORITE_MENULIST. Each item's children are then replaced with the
        // top-level array named by its action id. If that key is missing, getJSONArray throws, the
        // exception is swallowed, and the item keeps the children parsed from the Add entry.
        if (list == null) {
            ActionItem addItem = getAddActionItem(context);

            list = addItem.getMenuList();//一级列表
            for (int i = 0; i < list.size(); i++) {
                try {
                    list.get(i).setMenuList(jsonArrayToMenuList(jsonData
                            .getJSONArray(list.get(i).getActionId())));
                } catch (JSONException e) {
                }
            }
        }

        return list;
    }

    /**
     * 通过actionKey获取菜单列表
     *
     * @param context
     * @param actionKey
     * @return
     */
    public List<ActionItem> getActionData(Context context, String actionKey) {
        if (jsonData == null) {
            initMenu(context);
        }

        // Starts as an empty list, so a missing key or a value that is not an array yields an
        // empty result rather than null. Each call parses fresh ActionItem objects, so callers may
        // modify the returned list without touching jsonData.
        List<ActionItem> actionItems = new ArrayList<>();
        if (jsonData != null && jsonData.has(actionKey)) {
            try {
                JSONArray jsonArray = jsonData.getJSONArray(actionKey);
                actionItems = jsonArrayToMenuList(jsonArray);
            } catch (JSONException e) {

            }
        }

        return actionItems;
    }

    /**
     * 通过actionKey去获取JSONArray
     *
     * @param context
     * @param actionKey
     * @return
     */
    public JSONArray getActionDataForJson(Context context, String actionKey) {
        if (jsonData == null) {
            initMenu(context);
        }

        // Unlike getActionData, this returns null when the key is absent or is not an array, and
        // otherwise returns the array held inside jsonData itself.
        JSONArray jsonArray = null;
        if (jsonData != null && jsonData.has(actionKey)) {
            try {
                jsonArray = jsonData.getJSONArray(actionKey);
            } catch (JSONException e) {

            }
        }

        return jsonArray;
    }

    private void initMenu(Context context) {
        if (sharedPreUtil == null) {
            sharedPreUtil = new SharedPreUtil(context);
        }
        String data = "";
        // Source order: text from setMenuData first, otherwise the bundled assets file. A parse
        // failure leaves jsonData null.
        if (MenuData != null && !"".equals(MenuData)) {
            data = MenuData;
        } else {
            data = Util.getAssetsString(context, "menu.json");//读取assets下的目录json数据
        }

        if (data != null && !"".equals(data)) {
            try {
                jsonData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e(TAG, "MenuData为空！");
        }
    }

    /**
     * 获取我的常用应用展示列表
     *
     * @param context
     * @return
     */
    @Deprecated
    public List<ActionItem> getFavoritesData(Context context) {
        if (jsonData == null) {
            initMenu(context);
        }
        if (sharedPreUtil == null) {
            sharedPreUtil = new SharedPreUtil(context);
        }

        // Clears favItems before it is refilled, so repeated calls do not accumulate duplicates.
        favItems.removeAll(favItems);
        List<ActionItem> favList = new ArrayList<ActionItem>();
        // The Add item provides the first-level list and is also appended last, so the returned
        // list is the sorted favourites followed by Add.
        ActionItem addItem = getAddActionItem(context);
        list = addItem.getMenuList();//一级列表数据

        for (int i = 0; i < list.size(); i++) {
            try {
                list.get(i).setMenuList(jsonArrayToMenuList(jsonData
                        .getJSONArray(list.get(i).getActionId())));
            } catch (JSONException e) {
            }
        }

        // Collect the favourite leaves first, then sort them. Sorting reads the "_index"
        // preference of each collected item.
        parseDisplayList(list);//遍历获取二级菜单
        sortDisplayList();//根据index排序
        favList.addAll(favItems);
        favList.add(addItem);//增加最后的“添加”

        return favList;
    }

    /**
     * 获取我的常用应用列表（不含“添加”）
     *
     * @param context
     * @return
     */
    @Deprecated
    public List<ActionItem> getFirstFavoriteList(Context context) {
        List<ActionItem> actionItems = getActionData(context, Constant.ID_UI_MYFAVORITE_MENULIST);
        // Removes every entry whose action id is "Add", not just the first one, and leaves all
        // other items in their original order.
        Iterator<ActionItem> iterator = actionItems.iterator();
        while (iterator.hasNext()) {
            if ("Add".equals(iterator.next().getActionId())) {
                iterator.remove();
            }
        }
        return actionItems;
    }

    /**
     * 获取最后一个“添加”的ActionItem
     *
     * @param context
     * @return
     */
    private ActionItem getAddActionItem(Context context) {
        List<ActionItem> actionItems = getActionData(context, Constant.ID_UI_MYFAVORITE_MENULIST);
        ActionItem item = null;
        // The loop does not break, so if several entries have the id "Add" the last one wins. If
        // there is none, the result is null.
        for (ActionItem actionItem : actionItems) {
            if ("Add".equals(actionItem.getActionId())) {
                item = actionItem;
            }
        }

        return item;
    }

    /**
     * 根据index排序我的常用应用展示列表
     */
    private void sortDisplayList() {
        // Bubble sort, ascending by the stored "<MenuId>_index" integer. Items with equal
        // indexes keep their relative order. Each comparison reads preferences twice, so the cost
        // is O(n²) lookups.
        for (int i = 0; i < favItems.size(); i++) {
            for (int j = 0; j < favItems.size() - i - 1; j++) {
                // Both sides read the preference key MenuId + "_index". For example, items with
                // stored indexes 3, 1 and 2 end up in the order 1, 2, 3.
                if (sharedPreUtil
                        .getInt(favItems.get(j).getMenuId() + "_index") > sharedPreUtil
                        .getInt(favItems.get(j + 1).getMenuId() + "_index")) {
                    ActionItem item = favItems.get(j);
                    favItems.set(j, favItems.get(j + 1));
                    favItems.set(j + 1, item);
                }
            }
        }
    }

    /**
     * 遍历获取我的常用应用展示列表
     *
     * @param list
     */
    private void parseDisplayList(List<ActionItem> list) {
        for (int i = 0; i < list.size(); i++) {
            // Depth-first walk in list order. Only leaves, meaning items with an empty MenuList,
            // are candidates, and a leaf is kept when SharedPreUtil.getState reports its MenuId as
            // set.
            if (list.get(i).getMenuList().size() > 0) {
                parseDisplayList(list.get(i).getMenuList());
            } else {
                if (sharedPreUtil.getState(list.get(i).getMenuId())) {
                    favItems.add(list.get(i));
                }
            }
        }
    }

    public ActionItem jsonToActionItem(JSONObject json) {

        ActionItem menuItem = new ActionItem();
        JSONArray jsonArray = null;
        try {
            // optString returns an empty string for a missing key, so absent fields become ""
            // rather than null.
            menuItem.setActionId(json.optString("ActionId"));
            menuItem.setActionImage(json.optString("ActionImage"));
            menuItem.setActionName(json.optString("ActionName"));
            menuItem.setActionUrl(json.optString("ActionUrl"));
            menuItem.setClickable(json.optString("Clickable"));
            menuItem.setLoginType(json.optString("LoginType"));
            menuItem.setDisplayType(json.optString("DisplayType"));
            menuItem.setEntryType(json.optString("EntryType"));
            menuItem.setImageUrl(json.optString("ImageUrl"));
            menuItem.setSelectedImageUrl(json.optString("SelectedImageUrl"));
            menuItem.setParams(json.optString("Params"));
            menuItem.setMenuId(json.optString("MenuId"));
            menuItem.setActionHint(json.optString("ActionHint"));
            menuItem.setImageSource(json.optString("ImageSource"));
            menuItem.setActionDisplayId(json.optString("ActionDisplayId"));
            // Defaults to an empty array, so an item without a MenuList, or with one of any other
            // type, gets an empty child list.
            jsonArray = new JSONArray();
            if (json.has("MenuList")) {
                // MenuList可能是JSONArray，也可能是JSON字符串
                if (json.get("MenuList") instanceof JSONArray) {
                    jsonArray = json.optJSONArray("MenuList");
                } else if (json.get("MenuList") instanceof String) {
                    // A MenuList given as a string is parsed as JSON array text. If parsing
                    // throws, the error is logged and the children stay empty.
                    String str = json.optString("MenuList");
                    jsonArray = new JSONArray(str);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        // Recursion point: each child object is converted through jsonToActionItem again, so
        // nesting can go to any depth.
        menuItem.setMenuList(jsonArrayToMenuList(jsonArray));

        return menuItem;
    }

    public JSONObject actionItemToJson(ActionItem item) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ActionId", item.getActionId());
            jsonObject.put("ActionImage", item.getActionImage());
            jsonObject.put("ActionName", item.getActionName());
            jsonObject.put("Params", item.getParams());
            jsonObject.put("ActionUrl", item.getActionUrl());
            jsonObject.put("Clickable", item.getClickable());
            jsonObject.put("LoginType", item.getLoginType());
            jsonObject.put("DisplayType", item.getDisplayType());
            jsonObject.put("EntryType", item.getEntryType());
            jsonObject.put("ImageUrl", item.getImageUrl());
            jsonObject.put("MenuId", item.getMenuId());
            jsonObject.put("ActionHint", item.getActionHint());
            jsonObject.put("ActionDisplayId", item.getActionDisplayId());
            jsonObject.put("ImageSource", item.getImageSource());
            jsonObject.put("SelectedImageUrl", item.getSelectedImageUrl());
            // MenuList is written only when there are children, and always as a real array.
            // jsonToActionItem reads either form back to the same tree.
            if (item.getMenuList() != null && item.getMenuList().size() > 0) {
                jsonObject.put("MenuList", MenuListToJsonArray(item.getMenuList()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONArray MenuListToJsonArray(List<ActionItem> list) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(actionItemToJson(list.get(i)));
        }
        return jsonArray;
    }

    public List<ActionItem> jsonArrayToMenuList(JSONArray jsonArray) {
        List<ActionItem> list = new ArrayList<ActionItem>();

        // A null array is logged and gives an empty list. Elements that are not JSON objects are
        // skipped without notice, so the result can be shorter than the input.
        if (jsonArray == null) {
            LogUtil.e("MenuDatautil", "jsonArrayToMenuList:参数为空！");
            return list;
        }

        if (jsonArray.length() == 0) {
            return list;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(jsonToActionItem(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {

            }
        }

        return list;
    }

    public String getMenuData() {
        return MenuData;
    }

    /**
     * Replaces the menu source text only. The already parsed jsonData and the cached list are left
     * unchanged.
     */
    public void setMenuData(String menuData) {
        MenuData = menuData;
    }
}
