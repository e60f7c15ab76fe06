/*
 * Size choices for list rows, with Medium as the settings default.
 */
package settings

enum class ListStyle {
	Small, Medium, Large
}
