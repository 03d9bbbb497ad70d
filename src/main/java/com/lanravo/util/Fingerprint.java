/*
 * Computes a fingerprint string for the installed app package. The APK at publicSourceDir is
 * opened as a zip, and the CRCs of its asset and dex entries are joined by dashes in name order.
 * The signing certificate's public-key hash is appended, and the combined string is SHA-1 hashed
 * and prefixed with HEADER. checksum and certificate each catch their own errors and return an
 * empty string, so a failure in either still yields a fingerprint, just a different one.
 * fingerprint returns null when the package lookup or opening the zip fails.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Fingerprint {

	private final static String HEADER = "$android$v0$";
	public static final String TAG = "FINGERPRINT";

	public static String fingerprint(Context context) {
		String fingerprint = null;

		try {

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);

			ZipFile zipfile = new ZipFile(packageInfo.applicationInfo.publicSourceDir);
			String preshasum = checksum(zipfile, false) +  certificate(zipfile);
			zipfile.close();
		
			fingerprint = HEADER + SHA1(preshasum.getBytes());
			
		} catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
		}
		return fingerprint;
	}
	
	private static String checksum(ZipFile file, Boolean debug) {

		try {
			Comparator<ZipEntry> comparator = (ZipEntry entry, ZipEntry entry2) -> {
					return entry.getName().compareTo(entry2.getName());
				};
			
			Enumeration<? extends ZipEntry> entries = file.entries();
			ArrayList<ZipEntry> entryList = new ArrayList<>();

			while (entries.hasMoreElements()) {
			  entryList.add(entries.nextElement());
			}
			
			// Sorting by name makes the CRC order independent of the zip's own entry order, so the
			// same contents always give the same string.
			Collections.sort(entryList, comparator);
			StringBuilder csums = new StringBuilder();
			Boolean first = true;
			String name;
			long value;
						
			for (ZipEntry entry:entryList) {

				//We only grab the content in the assets/ folder and the .dex file
				name = entry.getName();
				// contains matches anywhere in the path, so a nested folder such as lib/assets/ or
				// any name containing ".dex" also counts.
				if(!name.contains("assets/") && !name.contains(".dex")) {
					continue;
				}

				//We don't care about the directories, just the files
				if (entry.isDirectory()) {
					continue;
				}
				
				//Grab the contents
				value = entry.getCrc();
				if (debug == true) {
					ContraUtils.log(TAG, "d", "File: " + entry.getName() + "-" + entry.getCrc());
				}
				// Dashes go only between values, so CRCs 5, 7 and 9 become "5-7-9".
				if (first) {
					first = !first;
					csums.append(value);
				} else {
					csums.append("-");
					csums.append(value);
				}
			}
			return csums.toString();
		} catch (Exception e) {
			ContraUtils.log(TAG, "d", "Could not open file at: " + file);
			return "";
		}
	}

	private static String certificate(ZipFile file) {

		InputStream is = null;

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			// The DSA entry is checked before the RSA one. If both are missing, the thrown
			// exception is caught below and an empty string is returned.
			ZipEntry entry = file.getEntry("META-INF/CERT.DSA");

			if (entry == null) {
				entry = file.getEntry("META-INF/CERT.RSA");
			}

			if (entry == null) {
				throw new IllegalStateException("Missing certificate");
			}

			is = file.getInputStream(entry);
			X509Certificate cert = (X509Certificate) cf.generateCertificate(is);

			MessageDigest hash = MessageDigest.getInstance("SHA1");
			return SHA1(hash.digest(cert.getPublicKey().getEncoded()));
		} catch (Exception e) {
			ContraUtils.log("Fingerprint", "e", e, "Could not get certificate");
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					ContraUtils.log("Fingerprint", "e", e, "Could not close stream");
				}
			}
		}
	}
	
	private static String SHA1(final byte[] bytes) {
		
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.update(bytes);
			byte bytesToDigest[] = digest.digest();
		
			StringBuilder sha1 = new StringBuilder();
	        for(byte b: bytesToDigest){
	            // Adding 0x100 always gives a three-digit hex string, so substring(1) keeps two
	            // digits with any leading zero: byte 0x0a becomes 0x10a, then "10a", then "0a".
	            sha1.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
	        }
	        return sha1.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
		
}
