package org.geometerplus.fbreader.formats.oeb;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.NativeFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.SystemInfo;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an EPUB book whole: the XHTML files of its spine, in order, become one text of
 * paragraphs, and its table of contents (the NCX file, else the EPUB 3 nav document) points into
 * that text.
 */
public class OEBPlugin extends NativeFormatPlugin {
	/**
	 * Padded with spaces so contains(" " + tag + " ") matches only whole names; unpadded, "b"
	 * would be found inside "blockquote".
	 */
	private static final String BLOCKS = " p div h1 h2 h3 h4 h5 h6 li br tr blockquote dd dt pre section article ";
	/**
	 * These elements may nest, so readText counts depth rather than keeping a flag.
	 */
	private static final String SKIPPED = " head script style ";

	public OEBPlugin(SystemInfo systemInfo) {
		super(systemInfo, "ePub");
	}

	/** With no start position given, the book opens where reading stopped last time. */
	@Override
	public void init(BookReader reader, BookModel model) {
		super.init(reader, model);
		ZLFile file = reader.getStartFile();
		if (file.getStartPositioin() == null) {
			file.setStartPositioin(model.Book.getStoredPosition());
		}
	}

	@Override
	public void readModel(ZLFile file, BookModel model) throws BookReadingException {
		List<String> paragraphs = new ArrayList<String>();
		try {
			// The zip stays open while both the spine and the TOC are read, and is closed even if
			// either fails.
			ZipFile zip = new ZipFile(file.getPath());
			try {
				new Book(zip, paragraphs).read(model.TOCTree);
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// Zip and parse failures both become a BookReadingException carrying the cause's
			// message.
			throw new BookReadingException("\u6253\u5f00\u4e66\u7c4d\u5931\u8d25\uff1a" + e.getMessage());
		} catch (XmlPullParserException e) {
			throw new BookReadingException("\u6253\u5f00\u4e66\u7c4d\u5931\u8d25\uff1a" + e.getMessage());
		}
		// The whole book is one model, and TOC indices point into this paragraph list.
		myBookReader.onCreateTextModelSuccess(new ZLTextModel(file.getPath(), paragraphs));
	}

	/** The tag's name without its prefix, in lower case. */
	private static String name(XmlPullParser parser) {
		String name = parser.getName();
		// With no colon, indexOf gives -1 and substring(0) keeps the whole name: "dc:Title" gives
		// "title", "Item" gives "item".
		return name.substring(name.indexOf(':') + 1).toLowerCase();
	}

	/** The attribute of that name, with or without a prefix; null when absent. */
	private static String attribute(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			String n = parser.getAttributeName(i);
			// The first match wins. "href" and "xlink:href" match, but "myhref" does not.
			if (n.equals(name) || n.endsWith(":" + name)) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	/** The path in the zip that the link from the file at base points to, without its fragment. */
	private static String resolve(String base, String href) {
		int hash = href.indexOf('#');
		// Example: base "OEBPS/content.opf" and href "Text/ch%201.xhtml#s2" give "OEBPS/Text/ch
		// 1.xhtml". Escapes are decoded and the fragment is dropped.
		String path = base.substring(0, base.lastIndexOf('/') + 1) + Uri.decode(hash >= 0 ? href.substring(0, hash) : href);
		List<String> parts = new ArrayList<String>();
		for (String part : path.split("/")) {
			// ".." at the zip root is dropped rather than failing, so "../a.xhtml" from
			// "content.opf" gives "a.xhtml". Empty and "." parts vanish, so "a//./b" gives "a/b".
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (!part.isEmpty() && !part.equals(".")) {
				parts.add(part);
			}
		}
		StringBuilder result = new StringBuilder();
		for (String part : parts) {
			result.append(result.length() > 0 ? "/" : "").append(part);
		}
		return result.toString();
	}

	/** One EPUB being read into paragraphs. */
	private static final class Book {
		private final ZipFile myZip;
		private final List<String> myParagraphs;
		/** Paragraph index of each spine file ("path") and of each id in it ("path#id"). */
		private final Map<String, Integer> myTargets = new HashMap<String, Integer>();

		Book(ZipFile zip, List<String> paragraphs) {
			myZip = zip;
			myParagraphs = paragraphs;
		}

		private XmlPullParser open(String path) throws IOException, XmlPullParserException {
			ZipEntry entry = myZip.getEntry(path);
			// Any listed file missing from the zip fails the whole book, not only that file.
			if (entry == null) {
				throw new IOException("no " + path);
			}
			InputStream stream = myZip.getInputStream(entry);
			XmlPullParser parser = Xml.newPullParser();
			// Relaxed mode lets the parser accept markup that strict XML would reject.
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			// A null encoding lets the parser take it from the document itself.
			parser.setInput(stream, null);
			return parser;
		}

		void read(TOCTree toc) throws IOException, XmlPullParserException {
			String opf = null;
			XmlPullParser parser = open("META-INF/container.xml");
			// Stops at the first rootfile; any later ones are ignored.
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT && opf == null; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && name(parser).equals("rootfile")) {
					opf = attribute(parser, "full-path");
				}
			}
			if (opf == null) {
				// The container named no package file.
				throw new IOException("no OPF");
			}
			Map<String, String> hrefs = new HashMap<String, String>();
			String nav = null;
			String ncx = null;
			List<String> spine = new ArrayList<String>();
			parser = open(opf);
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = name(parser);
				if (tag.equals("item")) {
					// Manifest hrefs are relative to the OPF's own folder.
					String href = resolve(opf, attribute(parser, "href"));
					// If two items share an id, the later one replaces the earlier.
					hrefs.put(attribute(parser, "id"), href);
					String properties = attribute(parser, "properties");
					// properties is a space-separated list; the padding matches the word "nav"
					// only.
					if (properties != null && (" " + properties + " ").contains(" nav ")) {
						nav = href;
					}
				} else if (tag.equals("spine")) {
					// The spine's toc attribute names the NCX by item id, not by path.
					ncx = attribute(parser, "toc");
				} else if (tag.equals("itemref")) {
					spine.add(attribute(parser, "idref"));
				}
			}
			// Text must be read before the TOC, because TOC entries look up the indices that
			// readText records. Spine order, not manifest order, sets paragraph order, and unknown
			// idrefs are skipped.
			for (String id : spine) {
				String path = hrefs.get(id);
				if (path != null) {
					readText(path);
				}
			}
			// When both exist, the NCX is used and the nav document is ignored.
			if (ncx != null && hrefs.get(ncx) != null) {
				readNcx(hrefs.get(ncx), toc);
			} else if (nav != null) {
				readNav(nav, toc);
			}
		}

		private void flush(StringBuilder text) {
			// Whitespace runs, including markup newlines, become one space. An empty result adds
			// nothing, so adjacent block tags make no blank paragraphs.
			String paragraph = text.toString().replaceAll("\\s+", " ").trim();
			if (!paragraph.isEmpty()) {
				myParagraphs.add(paragraph);
			}
			text.setLength(0);
		}

		/** Adds the file's paragraphs; a block element or a line break ends a paragraph. */
		private void readText(String path) throws IOException, XmlPullParserException {
			// The index the file's first paragraph will get, so a link to the bare file lands
			// here.
			myTargets.put(path, myParagraphs.size());
			XmlPullParser parser = open(path);
			StringBuilder text = new StringBuilder();
			int skipped = 0;
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					String tag = " " + name(parser) + " ";
					if (SKIPPED.contains(tag)) {
						skipped++;
					} else if (BLOCKS.contains(tag)) {
						// Flushing at both the start and the end of a block splits "a<p>b</p>c"
						// into "a", "b", "c".
						flush(text);
					}
					// This is the index of the paragraph still being built, which is the one
					// holding this element's text.
					String id = attribute(parser, "id");
					if (id != null) {
						myTargets.put(path + "#" + id, myParagraphs.size());
					}
				} else if (e == XmlPullParser.END_TAG) {
					String tag = " " + name(parser) + " ";
					if (SKIPPED.contains(tag)) {
						skipped--;
					} else if (BLOCKS.contains(tag)) {
						// A self-closing <br/> fires both a start and an end event; the second
						// flush is empty and adds nothing.
						flush(text);
					}
				} else if (e == XmlPullParser.TEXT && skipped == 0) {
					// Text is kept only outside head, script and style, at any depth.
					text.append(parser.getText());
				}
			}
			// Keeps text that follows the last block tag.
			flush(text);
		}

		/** The paragraph a link from the file at base leads to, or -1 when it is not in the text. */
		private int target(String base, String href) {
			if (href == null) {
				return -1;
			}
			String path = resolve(base, href);
			// The fragment is tried first: "ch1.xhtml#s2" looks up "OEBPS/ch1.xhtml#s2". An
			// unknown id falls back to the start of "OEBPS/ch1.xhtml".
			int hash = href.indexOf('#');
			Integer index = hash >= 0 ? myTargets.get(path + "#" + href.substring(hash + 1)) : null;
			if (index == null) {
				index = myTargets.get(path);
			}
			return index != null ? index : -1;
		}

		/** The nearest entry made on the stack, or the root. */
		private static TOCTree parent(List<TOCTree> stack, TOCTree root) {
			// Null slots are entries whose link did not resolve. Their children attach to the
			// nearest ancestor that was made.
			for (int i = stack.size() - 1; i >= 0; --i) {
				if (stack.get(i) != null) {
					return stack.get(i);
				}
			}
			return root;
		}

		/** navPoint elements, nested: each has a navLabel text and a content src. */
		private void readNcx(String path, TOCTree root) throws IOException, XmlPullParserException {
			XmlPullParser parser = open(path);
			List<TOCTree> stack = new ArrayList<TOCTree>();
			StringBuilder label = new StringBuilder();
			boolean inText = false;
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					String tag = name(parser);
					if (tag.equals("navpoint")) {
						// A placeholder, which becomes an entry only if the content src resolves.
						stack.add(null);
						// navLabel comes before content, so the text gathered from here on is this
						// point's label.
						label.setLength(0);
					} else if (tag.equals("text")) {
						inText = true;
					} else if (tag.equals("content") && !stack.isEmpty()) {
						int index = target(path, attribute(parser, "src"));
						if (index >= 0) {
							// The sublist leaves out the top slot, which is this navPoint itself.
							TOCTree parent = parent(stack.subList(0, stack.size() - 1), root);
							stack.set(stack.size() - 1, new TOCTree(parent, label.toString().trim(), index));
						}
					}
				} else if (e == XmlPullParser.END_TAG) {
					String tag = name(parser);
					if (tag.equals("navpoint")) {
						// Pops the slot whether or not it became an entry.
						stack.remove(stack.size() - 1);
					} else if (tag.equals("text")) {
						inText = false;
					}
				} else if (e == XmlPullParser.TEXT && inText) {
					label.append(parser.getText());
				}
			}
		}

		/** The nav element of type toc (or the first nav): nested ol lists of li with a link each. */
		private void readNav(String path, TOCTree root) throws IOException, XmlPullParserException {
			XmlPullParser parser = open(path);
			List<TOCTree> stack = new ArrayList<TOCTree>();
			StringBuilder label = new StringBuilder();
			String href = null;
			int navDepth = 0;
			boolean inLink = false;
			boolean done = false;
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT && !done; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					String tag = name(parser);
					// Only an outermost nav is tried. One whose type (any prefix, e.g. epub:type)
					// is not "toc" is passed over, and the next nav gets its turn.
					if (tag.equals("nav") && navDepth == 0) {
						String type = attribute(parser, "type");
						navDepth = type == null || type.equals("toc") ? 1 : 0;
					} else if (navDepth == 0) {
						// Everything outside the chosen nav is ignored.
						continue;
					} else if (tag.equals("nav")) {
						// Nested navs are counted so that the chosen nav's own end tag is
						// recognised.
						navDepth++;
					} else if (tag.equals("li")) {
						stack.add(null);
					} else if (tag.equals("a")) {
						inLink = true;
						href = attribute(parser, "href");
						label.setLength(0);
					}
				} else if (e == XmlPullParser.END_TAG && navDepth > 0) {
					String tag = name(parser);
					if (tag.equals("nav")) {
						// Reading stops at the end of the chosen nav, so later navs add nothing.
						done = --navDepth == 0;
					} else if (tag.equals("li") && !stack.isEmpty()) {
						stack.remove(stack.size() - 1);
					} else if (tag.equals("a") && inLink) {
						inLink = false;
						// The link is resolved when the a closes, once its text has been gathered
						// as the label.
						int index = target(path, href);
						// A link outside any li makes no entry.
						if (index >= 0 && !stack.isEmpty()) {
							TOCTree parent = parent(stack.subList(0, stack.size() - 1), root);
							stack.set(stack.size() - 1, new TOCTree(parent, label.toString().replaceAll("\\s+", " ").trim(), index));
						}
					}
				} else if (e == XmlPullParser.TEXT && inLink) {
					label.append(parser.getText());
				}
			}
		}
	}
}
