/*
 * Builds MutationsDocument instances for tests: an empty one, one from a single simplified or PIT
 * class result, or one from loose mutation results grouped by class. Every conversion uses one
 * shared PitestToSimplified that makes no URLs and a locator that returns the file name it is
 * given, so the documents hold bare file names as paths.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.SourceFileLocator;
import com.galvarix.gitplugin.description.UrlFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.MutationResult;

public class DocumentMother {

	/**
	 * The locator ignores the class and returns the file name unchanged as the path.
	 */
	private static final SourceFileLocator locator = (c,f) -> f;
	private static final PitestToSimplified toSimplified = new PitestToSimplified(UrlFactory.noUrls());
	
	public static MutationsDocument emptyDoc() {
		return new MutationsDocument();
	}
	
	/**
	 * The messages are set after the conversion, so they replace whatever message list
	 * asDocument(r) left on the document.
	 */
	public static MutationsDocument asDocument(List<Message> msgs, ClassMutationResults r ) {
		MutationsDocument doc = asDocument(r);
		doc.setMessages(msgs);
		return doc;
	}
	
	public static MutationsDocument asDocument(SimplifiedClassResult r) {
		MutationsDocument doc = new MutationsDocument();
		doc.setClassResults(Arrays.asList(r));
		return doc;
		
	}
	public static MutationsDocument asDocument(ClassMutationResults r) {
		SimplifiedClassResult result = toSimplified.asSimplifiedClassResult(r,locator);
		MutationsDocument doc = new MutationsDocument();
		doc.setClassResults(Arrays.asList(result));
		return doc;
	}

	public static MutationsDocument fromResults(MutationResult... mutants) {
		// groupingBy keeps each class's mutants in the order given, but the order of classes in
		// the document follows the map and is not the argument order.
		Map<ClassName, List<MutationResult>> byClass = Arrays.stream(mutants)
				.collect(Collectors.groupingBy(
						r -> r.getDetails().getClassName()));

		List<SimplifiedClassResult> simplifiedResults = byClass.values().stream()
				.map(DocumentMother::classResults)
				.collect(Collectors.toList());

		MutationsDocument doc = new MutationsDocument();
		doc.setClassResults(simplifiedResults);
		return doc;
	}

	private static SimplifiedClassResult classResults(List<MutationResult> mrs) {
		List<SimplifiedResult> results = mrs.stream()
				.map(r -> toSimplified.fromMutationResult(r, locator))
				.collect(Collectors.toList());
		return new SimplifiedClassResult(results);
	}

}
