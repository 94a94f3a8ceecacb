// Stand-in for Rong IMKit 2.x's IEmoticonTab (io.rong.imkit.emoticon), written from the app's calls.
package io.rong.imkit.emoticon;

/** A tab of the emoticon board; the app adds none. */
public interface IEmoticonTab {
}
