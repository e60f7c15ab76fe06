/*
 * Returns each Titled item unchanged; the album access fragment hands it to TabbedPages.
 */
package app.albums

internal object AlbumAccessFragmentIdentity : Function1<Titled, Titled> {
    override operator fun invoke(item: Titled): Titled {
        return item
    }
}
