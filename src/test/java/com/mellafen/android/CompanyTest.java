/*
 * Tests the company-service form from start to end. A logged-in user fills in the company name,
 * contact and phone, then writes the demand on a second screen whose result is handed back to the
 * form. The test submits and reads the record the server stored. A second case submits without a
 * name and checks that the server's company list stays empty.
 */
package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mellafen.android.ui.EnterpriseActivity;
import com.mellafen.android.ui.personalcenter.EnterpriseDemandActivity;
import com.mellafen.android.util.ChannelJump;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import server.OrderOps;

/** A company asks for the company service through the form the user_skip_company channel opens. */
public class CompanyTest extends OrderTestCase {

    @Test
    public void companyFormIsSent() {
        logIn("10003");
        EnterpriseActivity form = companyForm();
        type(form, R.id.enterprise_name, "星光传媒");
        type(form, R.id.enterprise_contacts, "王经理");
        type(form, R.id.enterprise_contacts_number, "13900000009");

        tap(form, R.id.enterprise_demand);
        // follow returns the activity the tap started, and the demand text is typed on that screen
        // rather than on the form.
        Activity demand = device.follow();
        assertEquals(EnterpriseDemandActivity.class, demand.getClass());
        type(demand, R.id.enterprise_demand, "年会需要10名礼仪模特");
        // Selecting demand_btn makes the demand screen set its result, and returnResult hands that
        // result to the form; if either step is left out, the form's demand field stays empty.
        demand.onOptionsItemSelected(new RoboMenuItem(R.id.demand_btn));
        returnResult(demand, form);
        assertEquals("年会需要10名礼仪模特", text(form.getWindow().getDecorView(), R.id.enterprise_demand));

        tap(form, R.id.submission_enterprise_demand);
        assertToast("提交成功");
        assertTrue(form.isFinishing());
        // The server state is read while holding its lock, the same lock used wherever this test
        // suite touches it. get(0) expects this submission to be the only company record.
        synchronized (server.state()) {
            OrderOps.Company c = orders().companies.get(0);
            assertEquals("10003", c.user_id);
            assertEquals("星光传媒", c.name);
            assertEquals("王经理", c.linkman);
            assertEquals("13900000009", c.phone);
            assertEquals("年会需要10名礼仪模特", c.describe);
        }
    }

    @Test
    public void companyFormNeedsTheName() {
        logIn("10003");
        EnterpriseActivity form = companyForm();
        type(form, R.id.enterprise_contacts, "王经理");
        tap(form, R.id.submission_enterprise_demand);

        assertToast("请输入企业名称");
        // The toast alone does not show that nothing was sent; the empty company list shows that
        // no record was created.
        assertTrue(orders().companies.isEmpty());
    }

    /** The screen a system message with the user_skip_company channel opens. */
    private EnterpriseActivity companyForm() {
        // Wrapping the channel jump's result in a new Intent and launching EnterpriseActivity with
        // it starts the form the way that channel would.
        Intent jump = new Intent(ChannelJump.getInstance().init("user_skip_company", "", ""));
        return device.launch(EnterpriseActivity.class, jump);
    }
}
