/*
 * Walks every nested class of R except styleable, taking each static int field as a resource id.
 * It asks the compiled resources for that id's name and compares it with the package, type and
 * field name. Ids with no compiled resource are skipped. Any mismatch is collected and reported in
 * one failure. The test also fails if no id was checked at all.
 */
package cn.garvavan.activity;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every R field that names a compiled resource names that very resource (hand-written R, ids fixed by public.xml). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RConsistencyTest {

	@Test
	public void everyCompiledResourceHasTheIdThatRGivesIt() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> wrong = new ArrayList<String>();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// Fields in styleable are int arrays of attribute ids and indexes into them, not
			// resource ids, so their names would never match.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
					continue;
				}
				String expected = "cn.garvavan.activity:" + type.getSimpleName() + "/" + f.getName();
				String actual;
				try {
					actual = res.getResourceName(f.getInt(null));
				} catch (Resources.NotFoundException e) {
					// This is the entry point for an id that resolves to no compiled resource.
					continue; // no resource compiled for this entry
				}
				checked++;
				// Resource names may hold dots where the R field has underscores. For example,
				// style AppTheme.NoTitle becomes R.style.AppTheme_NoTitle. So every dot in the
				// name is turned into an underscore, and the package prefix, which that also
				// changes, is put back.
				if (!expected.equals(actual.replace('.', '_').replace("cn_garvavan_activity", "cn.garvavan.activity"))) {
					wrong.add(expected + " -> " + actual);
				}
			}
		}
		// This keeps the test from passing with nothing compared, for instance if every id failed
		// to resolve.
		assertTrue("no resource was checked", checked > 0);
		assertTrue("mismatched ids: " + wrong, wrong.isEmpty());
	}
}
