/*
 * Checks how MenuDataUtil turns menu JSON into ActionItem trees and orders favourites. With no
 * server data it reads the app's bundled asset. Nested MenuList values can be real arrays or JSON
 * text. Stored preferences override the favourites order. The singleton and the registered
 * controllers are reset before and after each test, so menu data set by one test does not reach
 * the next.
 */
package com.peldavan.client.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.peldavan.client.sdk.TestSupport;
import com.peldavan.client.sdk.core.control.ActionControl;
import com.peldavan.client.sdk.core.control.Controller;
import com.peldavan.client.sdk.core.entity.ActionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuDataUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() throws Exception {
		TestSupport.forgetSingletons(MenuDataUtil.class);
		Controller.unregisterAll();
	}

	@Test
	public void withoutServerMenusTheAppsAssetIsRead() {
		assertEquals("账户查询", MenuDataUtil.getInstance().getActionData(context, Constant.ID_UI_HOME_MENULIST).get(0).getActionName());
	}

	@Test
	public void serverMenusParseNestedListsInBothForms() {
		MenuDataUtil util = MenuDataUtil.getInstance();
		// The outer MenuList is a string holding escaped JSON, while its inner MenuList is a real
		// array, so both forms go through the same parse.
		util.setMenuData("{\"UI_Home_MenuList\":[{\"ActionId\":\"Acct\",\"ActionName\":\"账户\",\"MenuList\":"
				+ "\"[{\\\"ActionId\\\":\\\"Acct_Query\\\",\\\"MenuList\\\":[{\\\"ActionId\\\":\\\"Acct_Detail\\\"}]}]\"},"
				+ "{\"ActionId\":\"Pay_Transfer\",\"LoginType\":\"F\"}],"
				+ "\"UI_MyFavorite_MenuList\":[{\"ActionId\":\"Add\"},{\"ActionId\":\"Acct_Query\"},{\"ActionId\":\"Add\"}]}");
		List<ActionItem> home = util.getActionData(context, Constant.ID_UI_HOME_MENULIST);
		assertEquals("账户", home.get(0).getActionName());
		ActionItem query = home.get(0).getMenuList().get(0);
		assertEquals("Acct_Detail", query.getMenuList().get(0).getActionId());
		assertEquals("F", home.get(1).getLoginType());
		// An item with no MenuList gets an empty list rather than null.
		assertEquals(0, home.get(1).getMenuList().size());
		// Writing the tree back to JSON and parsing it again keeps the third level: Acct_Detail
		// under Acct_Query under Acct.
		ActionItem copy = util.jsonArrayToMenuList(util.MenuListToJsonArray(home)).get(0);
		assertEquals("Acct_Detail", copy.getMenuList().get(0).getMenuList().get(0).getActionId());
		// For a key missing from the data, the JSON getter gives null while getActionData gives an
		// empty list.
		assertNull(util.getActionDataForJson(context, Constant.ID_UI_MORE_MENULIST));
		assertEquals(0, util.getActionData(context, Constant.ID_UI_MORE_MENULIST).size());
		// Of the favourites Add, Acct_Query, Add, only Acct_Query is kept; both Add entries are
		// left out.
		assertEquals(List.of("Acct_Query"), ids(util.getFirstFavoriteList(context)));
	}

	@Test
	public void aFirstStartKeepsTheServersFavouriteOrderThenTheStoredOne() {
		MenuDataUtil util = MenuDataUtil.getInstance();
		util.setMenuData("{\"UI_MyFavorite_MenuList\":[{\"ActionId\":\"Pay_Transfer\",\"MenuId\":\"M03\"},{\"ActionId\":\"Acct_Query\",\"MenuId\":\"M01\"},"
				+ "{\"ActionId\":\"Add\",\"MenuList\":[{\"ActionId\":\"Acct\"},{\"ActionId\":\"Pay\"}]}],"
				+ "\"Acct\":[{\"ActionId\":\"Acct_Query\",\"MenuId\":\"M01\"},{\"ActionId\":\"Acct_Detail\",\"MenuId\":\"M02\"}],"
				+ "\"Pay\":[{\"ActionId\":\"Pay_Transfer\",\"MenuId\":\"M03\"}]}");
		Robolectric.buildActivity(ActionControl.class).setup().get().initSuccess();
		// Right after initSuccess the favourites keep the server's order, with Add last.
		assertEquals(List.of("Pay_Transfer", "Acct_Query", "Add"), ids(util.getFavoritesData(context)));
		SharedPreUtil prefs = new SharedPreUtil(context);
		// Values stored per MenuId change the order: M01 at index 0 moves Acct_Query to the front,
		// and M02 switched on brings Acct_Detail into the list, while Add stays last.
		prefs.setInt("M01_index", 0);
		prefs.setState("M02", true);
		prefs.setInt("M02_index", 3);
		assertEquals(List.of("Acct_Query", "Pay_Transfer", "Acct_Detail", "Add"), ids(util.getFavoritesData(context)));
		// The groups are the ids named in Add's MenuList, in that order.
		assertEquals(List.of("Acct", "Pay"), ids(util.getAllMenuList(context)));
	}

	/**
	 * Reduces items to their action ids so whole lists can be compared in order.
	 */
	private static List<String> ids(List<ActionItem> items) {
		List<String> ids = new ArrayList<>();
		for (ActionItem item : items)
			ids.add(item.getActionId());
		return ids;
	}
}
