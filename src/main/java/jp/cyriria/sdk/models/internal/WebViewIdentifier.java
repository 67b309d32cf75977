package jp.cyriria.sdk.models.internal;

/**
 * <p>WebViewの識別子</p> 
 */
public final class WebViewIdentifier {
	/** 主要機能を利用可能にするか確認する */
	public static final int AUTH_DEVICE = 0;
	/** アクアAIDで連携するか確認する */
	public static final int AUTH_ACCOUNT = 1;
	/** 連携先の設定を確認する */
	public static final int AUTH_SETTING = 2;
	/** メールアドレスによるログイン */
	public static final int AUTH_LOGINBYMAILADDRESS = 3;
	/** Facebookによるログイン */
	public static final int AUTH_LOGINBYFACEBOOK = 4;
	/** Twitterによるログイン */
	public static final int AUTH_LOGINBYTWITTER = 5;
	/** SNS連携時の規約を確認する */
	public static final int TERMS_AGREEMENT = 6;
	/** SNSにてログインする */
	public static final int SNS_CONNECTTO = 7;
	/** フォーラムを開く */
	public static final int COMMUNITY_OPEN = 8;
	/** 継承規約を確認する */
	public static final int AGREEMENT = 9;
	/** ライセンス一覧を開く */
	public static final int LICENSE = 10;


}
