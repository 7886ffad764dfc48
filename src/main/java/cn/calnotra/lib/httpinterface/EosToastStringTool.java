/*
 * Maps a numeric status code to user-facing text loaded from the app's string resources through
 * the given Context, one resource per listed code. Codes 1 through 5 share a single resource with
 * the code appended; every other listed code reads its own eos_ resource, and any unlisted code,
 * including 0 and negatives, leaves the result as the empty string. The method is static and keeps
 * no state, so each call performs a fresh resource lookup.
 */
package cn.calnotra.lib.httpinterface;

import android.content.Context;

import cn.garvavan.activity.R;

public class EosToastStringTool {
	/**
	 * context must be non-null for any listed code, since each case dereferences it; for an
	 * unlisted code the context is never touched, so the empty string comes back even with a null
	 * context.
	 */
	public static String getToastString(Context context, int code) {
		// This empty default survives to the return for any code without a case, so an empty
		// result means the code is unmapped.
		String str = "";
		switch (code) {
		// Fall-through groups codes 1 to 5: e.g. code 3 yields the eos_12345 text followed by
		// ",错误原因3", so the specific code stays visible in the shared message.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			str = context.getResources().getString(R.string.eos_12345) + ",错误原因" + code;
			break;
		// Codes 101 to 123 each map to the same-numbered resource; 105 has no case and returns the
		// empty string.
		case 101:
			str = context.getResources().getString(R.string.eos_101);
			break;
		case 102:
			str = context.getResources().getString(R.string.eos_102);
			break;
		case 103:
			str = context.getResources().getString(R.string.eos_103);
			break;
		case 104:
			str = context.getResources().getString(R.string.eos_104);
			break;
		case 106:
			str = context.getResources().getString(R.string.eos_106);
			break;
		case 107:
			str = context.getResources().getString(R.string.eos_107);
			break;
		case 108:
			str = context.getResources().getString(R.string.eos_108);
			break;
		case 109:
			str = context.getResources().getString(R.string.eos_109);
			break;
		case 110:
			str = context.getResources().getString(R.string.eos_110);
			break;
		case 111:
			str = context.getResources().getString(R.string.eos_111);
			break;
		case 112:
			str = context.getResources().getString(R.string.eos_112);
			break;
		case 113:
			str = context.getResources().getString(R.string.eos_113);
			break;
		case 114:
			str = context.getResources().getString(R.string.eos_114);
			break;
		case 115:
			str = context.getResources().getString(R.string.eos_115);
			break;
		case 116:
			str = context.getResources().getString(R.string.eos_116);
			break;
		case 117:
			str = context.getResources().getString(R.string.eos_117);
			break;
		case 118:
			str = context.getResources().getString(R.string.eos_118);
			break;
		case 119:
			str = context.getResources().getString(R.string.eos_119);
			break;
		case 120:
			str = context.getResources().getString(R.string.eos_120);
			break;
		case 121:
			str = context.getResources().getString(R.string.eos_121);
			break;
		case 122:
			str = context.getResources().getString(R.string.eos_122);
			break;
		case 123:
			str = context.getResources().getString(R.string.eos_123);
			break;
		// Codes 201 to 213 map one-to-one; 214 through 298 are unlisted and return empty, and 299
		// has its own resource.
		case 201:
			str = context.getResources().getString(R.string.eos_201);
			break;
		case 202:
			str = context.getResources().getString(R.string.eos_202);
			break;
		case 203:
			str = context.getResources().getString(R.string.eos_203);
			break;
		case 204:
			str = context.getResources().getString(R.string.eos_204);
			break;
		case 205:
			str = context.getResources().getString(R.string.eos_205);
			break;
		case 206:
			str = context.getResources().getString(R.string.eos_206);
			break;
		case 207:
			str = context.getResources().getString(R.string.eos_207);
			break;
		case 208:
			str = context.getResources().getString(R.string.eos_208);
			break;
		case 209:
			str = context.getResources().getString(R.string.eos_209);
			break;
		case 210:
			str = context.getResources().getString(R.string.eos_210);
			break;
		case 211:
			str = context.getResources().getString(R.string.eos_211);
			break;
		case 212:
			str = context.getResources().getString(R.string.eos_212);
			break;
		case 213:
			str = context.getResources().getString(R.string.eos_213);
			break;
		case 299:
			str = context.getResources().getString(R.string.eos_299);
			break;
		// Codes 302 to 307 map one-to-one; 300, 301 and 308 to 310 fall to the default empty
		// result.
		case 302:
			str = context.getResources().getString(R.string.eos_302);
			break;
		case 303:
			str = context.getResources().getString(R.string.eos_303);
			break;
		case 304:
			str = context.getResources().getString(R.string.eos_304);
			break;
		case 305:
			str = context.getResources().getString(R.string.eos_305);
			break;
		case 306:
			str = context.getResources().getString(R.string.eos_306);
			break;
		case 307:
			str = context.getResources().getString(R.string.eos_307);
			break;
		// Codes 311 to 324 form a contiguous mapped run; 325 to 330 are unlisted.
		case 311:
			str = context.getResources().getString(R.string.eos_311);
			break;
		case 312:
			str = context.getResources().getString(R.string.eos_312);
			break;
		case 313:
			str = context.getResources().getString(R.string.eos_313);
			break;
		case 314:
			str = context.getResources().getString(R.string.eos_314);
			break;
		case 315:
			str = context.getResources().getString(R.string.eos_315);
			break;
		case 316:
			str = context.getResources().getString(R.string.eos_316);
			break;
		case 317:
			str = context.getResources().getString(R.string.eos_317);
			break;
		case 318:
			str = context.getResources().getString(R.string.eos_318);
			break;
		case 319:
			str = context.getResources().getString(R.string.eos_319);
			break;
		case 320:
			str = context.getResources().getString(R.string.eos_320);
			break;
		case 321:
			str = context.getResources().getString(R.string.eos_321);
			break;
		case 322:
			str = context.getResources().getString(R.string.eos_322);
			break;
		case 323:
			str = context.getResources().getString(R.string.eos_323);
			break;
		case 324:
			str = context.getResources().getString(R.string.eos_324);
			break;
		// Above 324 only scattered codes are mapped: 331, 334, 341, 345 to 347, 350 and 351; any
		// code between them, such as 340, returns empty.
		case 331:
			str = context.getResources().getString(R.string.eos_331);
			break;
		case 334:
			str = context.getResources().getString(R.string.eos_334);
			break;
		case 341:
			str = context.getResources().getString(R.string.eos_341);
			break;
		case 345:
			str = context.getResources().getString(R.string.eos_345);
			break;
		case 346:
			str = context.getResources().getString(R.string.eos_346);
			break;
		case 347:
			str = context.getResources().getString(R.string.eos_347);
			break;
		case 350:
			str = context.getResources().getString(R.string.eos_350);
			break;
		case 351:
			str = context.getResources().getString(R.string.eos_351);
			break;
		// 999 is the only mapped code above 351.
		case 999:
			str = context.getResources().getString(R.string.eos_999);
			break;
		// Unlisted codes leave str as the empty string, so an unknown code yields "" rather than
		// an exception.
		default:
			break;
		}
		return str;
	}
}
