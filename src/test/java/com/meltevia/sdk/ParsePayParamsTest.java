package com.meltevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltevia.integrate.bean.PayParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParsePayParamsTest {

    @Test
    public void parsesOrderAndRoleKeepingExtraInfoAsJson() throws Exception {
        PayParams params = ParsePayParams.parse(
                "{\"orderId\":\"100020202\",\"productId\":\"com.ddtglb.bundle.1\",\"money\":\"1001\","
                        + "\"productDesc\":\"钻石\",\"gameExInfo\":{\"abcs\":\"sbdcddd\"}}",
                "{\"serverId\":\"1001\",\"roleId\":\"roleid001\",\"roleName\":\"东方教主\",\"roleLevel\":\"60\",\"vipLevel\":1}");
        assertEquals("100020202", params.getOrderId());
        assertEquals("com.ddtglb.bundle.1", params.getProductId());
        assertEquals("1001", params.getMoney());
        // PayHelper sends productName as the item's name: without one, the description stands in.
        assertEquals("钻石", params.getProductName());
        assertEquals("sbdcddd", new JSONObject(params.getGameExInfo()).getString("abcs"));
        assertEquals("1001", params.getRoleParams().getServerId());
        assertEquals("roleid001", params.getRoleParams().getRoleId());
        assertEquals("60", params.getRoleParams().getRoleLevel());
        assertEquals(1, params.getRoleParams().getVipLevel());

        assertEquals("金币", ParsePayParams.parse("{\"productName\":\"金币\",\"productDesc\":\"钻石\"}", "{}").getProductName());
        assertNull(ParsePayParams.parse("not json", "{}"));
    }
}
