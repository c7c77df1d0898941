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
     * @param first 名前
     * @param second 値
     * @see Pair#Pair(Object, Object)
     */
    public NamedPair(String first, Object second) {
        // The name is first and the value, of any type, is second.
        super(first, second);
    }
}
