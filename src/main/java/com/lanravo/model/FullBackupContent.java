/*
 * Parses an Android full-backup-content XML document into two rule lists, excludes and includes.
 * parseTag handles a tag by name: exclude and include elements are read into rule objects and
 * appended to their list, and any other tag is skipped through the helper. Each rule carries a
 * domain, a path and an exclude flag fixed by its private subclass.
 */
package com.lanravo.model;

import com.lanravo.util.XmlParseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FullBackupContent implements XmlParseHelper.XmlParsable {

	/**
	 * A null namespace makes XmlPullParser.require accept an element in any namespace.
	 */
	private static final String NS = null;
	private static final String FULL_BACKUP_CONTENT = "full-backup-content";
	private static final String EXCLUDE = "exclude";
	private static final String DOMAIN = "domain";
	private static final String PATH = "path";
	private static final String INCLUDE = "include";
	private final BackupRules mExcludes = new BackupRules();
	private final BackupRules mIncludes = new BackupRules();

	@Override
	public void parseTag(XmlParseHelper xmlParseHelper, String tag) throws IOException, XmlPullParserException {
		switch (tag) {
			case EXCLUDE:
				mExcludes.add(readTag(xmlParseHelper.getParser(), true));
				break;
			case INCLUDE:
				mIncludes.add(readTag(xmlParseHelper.getParser(), false));
				break;

			// skip
			default:
				xmlParseHelper.skip();
				break;
		}
	}

	/**
	 * The parser must be on the element's start tag. Its next tag must be that element's end tag,
	 * so the element has to be empty; a nested child makes require throw XmlPullParserException.
	 * For example, <exclude domain="file" path="a.txt"/> gives Exclude("file", "a.txt"). A missing
	 * attribute is stored as null.
	 */
	private BackupRule readTag(XmlPullParser parser, boolean exclusive) throws IOException, XmlPullParserException {
		String rootTag = exclusive ? EXCLUDE : INCLUDE;
		parser.require(XmlPullParser.START_TAG, NS, rootTag);
		String domain = parser.getAttributeValue(null, DOMAIN);
		String path = parser.getAttributeValue(null, PATH);
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, NS, rootTag);
		return exclusive ? new Exclude(domain, path) : new Include(domain, path);
	}

	public BackupRules getExcludes() {
		return mExcludes;
	}

	public BackupRules getIncludes() {
		return mIncludes;
	}

	@Override
	public String getRootTagName() {
		return FULL_BACKUP_CONTENT;
	}

	@SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
	public static class BackupRules extends ArrayList<BackupRule> {

		// Private, so only FullBackupContent creates these lists; callers can still add to or
		// remove from the returned lists.
		private BackupRules() {
		}

		// Matches on exact, case-sensitive string equality of both domain and path; a null
		// argument returns false without scanning.
		public boolean contains(String domain, String path) {
			if (domain == null || path == null) {
				return false;
			}
			for (BackupRule rule : this) {
				if (rule.getDomain().equals(domain) && rule.getPath().equals(path)) return true;
			}
			return false;
		}
	}

	public abstract static class BackupRule {

		private final boolean exclude;
		private final String domain;
		private final String path;

		private BackupRule(String domain, String path, boolean exclude) {
			this.exclude = exclude;
			this.domain = domain;
			this.path = path;
		}

		public boolean isExclude() {
			return exclude;
		}

		public String getDomain() {
			return domain;
		}

		public String getPath() {
			return path;
		}

		/**
		 * For example: "Exclude (Domain: file, Path: a.txt)".
		 */
		@Override
		public String toString() {
			return String.format(
					Locale.getDefault(),
					"%s (Domain: %s, Path: %s)",
					exclude ? "Exclude" : "Include",
					domain,
					path
			);
		}

	}

	/**
	 * Exists only to fix the flag to true; Include fixes it to false.
	 */
	private static class Exclude extends BackupRule {

		private Exclude(String domain, String path) {
			super(domain, path, true);
		}
	}

	private static class Include extends BackupRule {

		private Include(String domain, String path) {
			super(domain, path, false);
		}
	}
}
