// Replacement for EaseMob's HanziToPinyin (com.easemob.util), written from the project's calls:
// splits text into tokens, one per Chinese character with its pinyin (lower case, no tone, from
// pinyin4j) as target, and one per run of other characters with the text itself as target.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
	public static class Token {
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	private static final HanziToPinyin INSTANCE = new HanziToPinyin();
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return INSTANCE;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyin;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			if (pinyin == null || pinyin.length == 0) {
				other.append(c);
				continue;
			}
			if (other.length() > 0) {
				tokens.add(new Token(other.toString()));
				other.setLength(0);
			}
			tokens.add(new Token(pinyin[0]));
		}
		if (other.length() > 0) {
			tokens.add(new Token(other.toString()));
		}
		return tokens;
	}
}
