package jp.quavalor.popinfo.sdk.common;

import android.util.Pair;

/**
 * <p>
 * 名前と値の組を保持するクラス
 * </p>
 */
public class NamedPair extends Pair<String, Object> {

    /**
     * 名前と値の組を作成します。
     * 
     * @param f 名前
     * @param s 値
     * @see Pair#Pair(Object, Object)
     */
    public NamedPair(String f, Object s) {
        // The name is first and the value, of any type, is second.
        super(f, s);
    }
}
