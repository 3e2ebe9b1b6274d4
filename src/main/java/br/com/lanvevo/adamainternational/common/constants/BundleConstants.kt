/*
 * Holds the string keys that activities use to put values into the bundles they pass to each other
 * and to read them back. They are compile-time constants in a companion object, so callers use
 * them without an instance.
 */
package br.com.lanvevo.adamainternational.common.constants

/**
 * Define as strings que serão usadas na passagem de bundles entre as activities
 */
class BundleConstants {
    companion object {
        /**
         * The bundle matches on the string value, not the constant name, and the values mix upper
         * and lower case.
         */
        const val FORCE_LOGOUT = "FORCE_LOGOUT"
        const val STATE = "state"
        const val CULTURE = "culture"
        const val TITLE = "title"
        const val NAME = "name"
        const val URL = "url"
        const val TARGET = "target"
        const val PRODUCTSTEXT = "PRODUCTSTEXT"
        const val LEVEL = "LEVEL"
        const val FILTRO = "filtro"
        const val UPDATE_DATE = "updateDate"
        /**
         * RESIST and RESISTANCE_KEY hold the same string, so a value stored under either name is
         * read back under the other.
         */
        const val RESIST = "resistencia_key"
        const val RESISTANCE_KEY = "resistencia_key"
        const val LIST = "list"
        const val PRODUCTS = "products"
        const val IMAGE_TARGET = "image_target"
        const val DETAIL = "detail"
        const val PRODUCT = "produto"
        const val LIST_SUBTYPE = "LIST_SUBTYPE"
        const val TYPE = "TYPE"
        const val POST_ID = "postId"
        const val TYPE_OF_LOCATION = "typeOfLocation"
        const val REPORT_TYPE = "REPORT_TYPE"
        const val PASS_FORECAST = "PASS_FORECAST"
        const val LOGIN_FORECAST = "LOGIN_FORECAST"
        const val POSITION = "pos"
        const val DETAIL_TYPE = "detail_type"
        const val DETAIL_TYPE_TITLE = "detail_type_title"
    }
}
