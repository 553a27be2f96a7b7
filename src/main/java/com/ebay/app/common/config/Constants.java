package com.ebay.app.common.config;

/**
 * List of constants for this application
 * 
 */
public final class Constants {
	
	/**
	 * Each entry maps an app locale to the country code returned by getCountryCode().
	 */
	public enum AppLocale {

		/**
		 * Fallback entry with no country code.
		 */
		LocaleUnknown(""),
		LocaleAR("AR"),  // Argentina
		LocaleAU("AU"),  // Australia
		LocaleBR("BR"),  // Brazil
		LocaleCA("CA"),  // Canada
		LocaleCL("CL"),  // Chile
		LocaleCO("CO"),  // Colombia
		LocaleCR("CR"),
		LocaleDE("DE"),  // Germany
		LocaleEC("EC"),
		LocaleES("ES"),  // Spain
		LocaleIE("IE"),  // Ireland
		LocaleIT("IT"),  // Italy
		LocalePE("PE"),
		LocalePL("PL"),  // Poland
		LocaleSG("SG"),  // Singapore
		LocaleTW("TW"),  // Taiwan
		/**
		 * The United Kingdom uses the ISO country code "GB", not "UK".
		 */
		LocaleUK("GB"),  // United Kingdom
		LocaleUS("US"),  // United States
		LocaleUY("UY"),
		LocaleZA("ZA"),
		LocaleMX("MX");
		
		private String mCountryCode;
		
		private AppLocale(String countryCode) {
			this.mCountryCode = countryCode;
		}
		
		public String getCountryCode() {
			return mCountryCode;
		}
	}
	
	public static String NEWLINE = "\n";

	public static final Integer DEFAULT_PAGE_SIZE = 30;
	
	public static final Integer DEFAULT_LIST_SIZE = 30;
	
    public static int MAX_TITLE_LENGTH = 800;
}
