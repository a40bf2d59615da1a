/*
 * Exercises ListenService's history store through static calls on the Robolectric application. It
 * adds plain, prize and score entries and reads them back newest first. It then updates and
 * deletes rows by id and time, and moves anonymous history to a logged-in user. Each step builds
 * on the rows left by the one before it, so the assertions depend on their order.
 */
package com.belvebex.jsb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.model.HomePrizeInfo;
import com.belvebex.jsb.model.ListenInfo;
import com.belvebex.jsb.model.ListenScoreInfo;
import com.belvebex.jsb.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenServiceTest {

    /**
     * Builds a minimal entry; id and time together select the row in the update and delete calls,
     * and joinNum starts at 3.
     */
    private static ListenInfo info(String id, String time) {
        ListenInfo info = new ListenInfo();
        info.setId(id);
        info.setTitle("节目" + id);
        info.setTime(time);
        info.setJoinNum(3);
        return info;
    }

    @Test
    public void historyKeepsThreeFormsPerUserNewestFirst() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ListenInfo prize = info("2", "t2");
        HomePrizeInfo p = new HomePrizeInfo();
        p.setName("电影票");
        p.setPrizeCode("p88000001");
        p.setPrizeExchangeId("ex-88");
        prize.setHomePrizeInfo(p);
        ListenInfo score = info("3", "t3");
        ListenScoreInfo s = new ListenScoreInfo();
        s.setScore("20");
        s.setScoreCode("S3");
        score.setScoreInfo(s);
        assertTrue(ListenService.addHistory(ctx, info("1", "t1")));
        assertTrue(ListenService.addHistory(ctx, prize));
        assertTrue(ListenService.addHistory(ctx, score));

        List<ListenInfo> all = ListenService.getListenHistoryInfo(ctx);
        assertEquals(3, all.size());
        assertEquals("3", all.get(0).getId());
        assertEquals("S3", all.get(0).getScoreInfo().getScoreCode());
        assertEquals("p88000001", all.get(1).getHomePrizeInfo().getPrizeCode());
        assertEquals("ex-88", all.get(1).getHomePrizeInfo().getPrizeExchangeId());
        // An entry saved without prize info reads back with an empty prize object rather than
        // null, so getName returns "".
        assertEquals("", all.get(2).getHomePrizeInfo().getName());
        assertEquals("3", ListenService.getListenHistoryInfoLast(ctx).getId());

        ListenService.updatePrize(ctx, "2", 1, "t2");
        ListenService.updateScore(ctx, "3", 1, "t3");
        ListenService.updateJoinCount(ctx, "1", 9, "t1");
        // Id 2 with time t1 matches no row, so nothing is deleted and the indexes below still
        // address the same three entries.
        ListenService.deleteHistory(ctx, "2", "t1");
        all = ListenService.getListenHistoryInfo(ctx);
        assertEquals(1, all.get(1).getPrizeType());
        assertEquals(1, all.get(0).getScoreType());
        assertEquals(9, all.get(2).getJoinNum());
        ListenService.deleteHistory(ctx, "2", "t2");
        assertEquals(2, ListenService.getListenHistoryInfo(ctx).size());

        // the anonymous history goes to the user who logs in; the user's own rows are theirs only
        assertFalse(ListenService.changeDbData(ctx));
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setToken("t-1001-5f3a");
        user.setMobile("13800000001");
        UserDB_dao.saveUsedUser(user, User.class, MyApplication.userDb);
        // Once a user is saved, the history holds only that user's rows, and it starts empty.
        assertEquals(0, ListenService.getListenHistoryInfo(ctx).size());
        ListenService.addHistory(ctx, info("4", "t4"));
        assertEquals("4", ListenService.getListenHistoryInfoLast(ctx).getId());
        // changeDbData returns false with no user and true once a user exists. It moves the two
        // remaining anonymous rows to the user, giving 3 rows with the new entry 4 first.
        assertTrue(ListenService.changeDbData(ctx));
        all = ListenService.getListenHistoryInfo(ctx);
        assertEquals(3, all.size());
        assertEquals("4", all.get(0).getId());
    }
}
