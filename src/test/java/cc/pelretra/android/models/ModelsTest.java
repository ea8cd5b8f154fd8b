/*
 * Parses hand-written JSON into the app's model classes and checks how they treat awkward input.
 * An empty spec price becomes 0, and spec values carry their parent's name and type. An absent
 * array leaves an empty list, while the fields read before it keep their values. The JSON uses
 * unquoted keys and single quotes, which Android's lenient org.json parser accepts.
 */
package cc.pelretra.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void specValuePriceEmptyCountsAsZeroAndValuesKnowTheirSpec() throws Exception {
		// The ids here are strings, as goods_info.php sends them, while GoodsList below gets
		// numbers, as goods_list.php sends them.
		GoodsInfo info = new GoodsInfo(new JSONObject("{goods_id:'7',cat_id:'1',goods_sn:'SN7',goods_name:'n',"
				+ "click_count:'3',market_price:'m',shop_price:'s',goods_brand:'b',shop_price_simple:12.5,"
				+ "properties:[{name:'材质',value:'硅胶'}],images:['u'],specification:[{attr_type:2,name:'配件',"
				+ "values:[{id:'21',label:'电池',price:'',format_price:''},{id:'22',label:'袋',price:'8.5',format_price:'x'}]}]}"));
		assertEquals(12.5f, info.getShopPriceSimple(), 0f);
		assertEquals("硅胶", info.getProps().get(0).getValue());
		GoodsInfo.SpecificationValue battery = info.getSpecifications().get(0).specificationValues.get(0);
		// The battery's price is '' and must read as 0 instead of failing to parse. The bag's
		// '8.5' parses to 8.5.
		assertEquals(0f, battery.price, 0f);
		assertEquals(8.5f, info.getSpecifications().get(0).specificationValues.get(1).price, 0f);
		assertEquals("配件", battery.specName);
		assertEquals(2, battery.attr_type);
	}

	@Test
	public void missingListsLeaveTheFieldsReadBeforeThem() throws Exception {
		// There is no cat array here, so getCats is expected empty, while page_index and the goods
		// parsed before it stay set. CartList, CommentList and OrderDetailsModel are checked the
		// same way without their lists.
		GoodsList goods = new GoodsList(new JSONObject("{page_index:2,page_size:10,page_count:3,goods:[{goods_id:4,"
				+ "goods_name:'n',cat_id:1,market_price:'m',shop_price:'s',type:0,goods_thumb:'t',sales_count:5,comment_count:6}]}"));
		assertTrue(goods.getCats().isEmpty());
		assertEquals(2, goods.getPageIndex());
		assertEquals(4, goods.getGoodsList().get(0).goods_id);

		CartList cart = new CartList(new JSONObject("{total:{goods_price:'p',market_price:'m',saving:'s',save_rate:'r',"
				+ "goods_amount:9.5,real_goods_count:2,virtual_goods_count:0}}"));
		assertEquals(2, cart.getReal_goods_count());
		assertTrue(cart.getGoodsList().isEmpty());

		// An object with no keys at all must still give an empty ad list.
		assertTrue(new AdModel(new JSONObject("{}")).getAdItems().isEmpty());
		CommentList comments = new CommentList(new JSONObject("{page_index:1,page_count:0}"));
		assertEquals(0, comments.getPageCount());
		assertTrue(comments.getComments().isEmpty());

		OrderDetailsModel order = new OrderDetailsModel(new JSONObject("{order_sn:'1',order_status:'a',pay_status:'b',"
				+ "shipping_status:'c',consignee:'d',tel:'e',address:'f',formated_goods_amount:'g',"
				+ "formated_shipping_fee:'h',formated_total_fee:'i'}"));
		assertEquals("i", order.getFormated_total_fee());
		assertTrue(order.getGoodsItems().isEmpty());
	}
}
