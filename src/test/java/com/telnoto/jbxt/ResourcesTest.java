/*
 * Checks that every resource id aapt generated into target/aapt-r/R.java equals the id in the
 * committed R class. Each generated resource class except styleable is cut out with a regex, its
 * int fields are parsed from hex, and they are compared by reflection with the same field of
 * com.telnoto.jbxt.R$<type>. A floor of more than 200 checked ids keeps a regex that matches
 * nothing from passing quietly.
 */
package com.telnoto.jbxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** aapt gives every defined resource the id that the committed R.java gives it. */
public class ResourcesTest {

	@Test
	public void aaptIdsMatchCommittedR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")),
				StandardCharsets.UTF_8);
		// Group 1 is the class name and group 2 its body. The lazy DOTALL match stops at the first
		// newline followed by four spaces and a closing brace, which ends the nested class.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL)
				.matcher(generated);
		int checked = 0;
		while (type.find()) {
			// Styleable entries are not compared.
			if (type.group(1).equals("styleable")) {
				continue;
			}
			// getField throws if the committed class lacks a generated field, so missing ids fail
			// too.
			Class<?> committed = Class.forName("com.telnoto.jbxt.R$" + type.group(1));
			Matcher field = Pattern.compile("public static final int (\\w+)=0x([0-9a-f]+);").matcher(type.group(2));
			while (field.find()) {
				assertEquals(type.group(1) + "." + field.group(1), committed.getField(field.group(1)).getInt(null),
						Integer.parseUnsignedInt(field.group(2), 16));
				checked++;
			}
		}
		// Guards against the patterns silently matching no fields.
		assertTrue(checked > 200);
	}
}
