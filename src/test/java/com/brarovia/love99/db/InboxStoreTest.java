/*
 * Robolectric tests of two local DAOs used as an inbox: messages are added, read back in the order
 * they were added, and removed one at a time.
 */
package com.brarovia.love99.db;

import static org.junit.Assert.assertEquals;

import com.brarovia.love99.db.dao.InteractDao;
import com.brarovia.love99.db.dao.SystemPushDao;
import com.brarovia.love99.models.InteractMessage;
import com.brarovia.love99.models.SystemNotifycationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local inbox store as PushReciever fills it and the inbox screens read and delete from it. */
@RunWith(RobolectricTestRunner.class)
public class InboxStoreTest {

	@Test
	public void interactMessagesAreStoredAndDeletedByPost() {
		InteractDao dao = new InteractDao(RuntimeEnvironment.getApplication());
		dao.addInteract(new InteractMessage("好看", "7", "42", "3", "小明", "12:00", "1"));
		dao.addInteract(new InteractMessage("谢谢", "8", "43", "3", "小明", "12:01", "2"));
		List<InteractMessage> list = dao.queryInteract();
		assertEquals(2, list.size());
		assertEquals("好看", list.get(0).content);
		assertEquals("1", list.get(0).pushType);
		// The message's third constructor value, 42, selects the row to delete; the other message
		// stays.
		dao.deleteInteract("42");
		assertEquals("谢谢", dao.queryInteract().get(0).content);
		assertEquals(1, dao.queryInteract().size());
	}

	@Test
	public void systemPushesAreDeletedByTheFieldTheirTypeNames() {
		SystemPushDao dao = new SystemPushDao(RuntimeEnvironment.getApplication());
		SystemNotifycationInfo plain = new SystemNotifycationInfo("1", "欢迎", "09:00");
		dao.addPush(plain);
		// The 10-value constructor carries more fields; its last-but-one value, 77, is read back
		// as proid.
		SystemNotifycationInfo refund = new SystemNotifycationInfo("13", "退款", "b", "2", "5", "商品", "2026-01-01", "c", "77", "09:01");
		dao.addPush(refund);
		assertEquals(2, dao.queryPush().size());
		assertEquals("77", dao.queryPush().get(1).proid);
		// Each push has a different type and is deleted by the field that its type names, and both
		// end up gone.
		dao.deletePush(refund);
		dao.deletePush(plain);
		assertEquals(0, dao.queryPush().size());
	}
}
