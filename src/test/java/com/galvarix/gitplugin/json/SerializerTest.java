/*
 * Tests the serializer in both directions. serialize(ClassMutationResults, locator) is expected to
 * give a JSON object whose results array holds one entry per mutation, with status, line,
 * description, filename, class, mutator, method name and method descriptor. deserialize(String)
 * reads such an object back, and its file name, class and mutations are checked.
 * deserialize(InputStream) and serialize(MutationsDocument) handle the whole document with its
 * classResults and messages. Every test shares the serializer field, built with a
 * DefaultUrlFactory, and the locator field, which leaves filenames unchanged.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.SourceFileLocator;
import com.galvarix.gitplugin.description.DefaultUrlFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.MutationDetailsMother;

import static com.galvarix.gitplugin.ResultsMother.aClassResult;
import static com.jayway.jsonpath.matchers.JsonPathMatchers.hasJsonPath;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.pitest.classinfo.ClassName.fromString;
import static org.pitest.mutationtest.LocationMother.aLocation;
import static org.pitest.mutationtest.LocationMother.aMutationId;

class SerializerTest {

    /**
     * Rebuilt for each test under JUnit Jupiter's default per-method lifecycle, so the tests share
     * no serializer state.
     */
    Serializer underTest = new Serializer(new DefaultUrlFactory());
    /**
     * Returns the filename unchanged, so serialized filenames match what the mutation details
     * hold.
     */
    SourceFileLocator locator = (c, f) -> f;

    @Test
    void serializesStatus() {
        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED,
                MutationDetailsMother.aMutationDetail().build());

        final String actual = underTest.serialize(results, locator);

        // The path shows that a single class result serializes to an object with a top-level
        // results array, not to a bare array.
        assertThat(actual, hasJsonPath("results.[0].status", equalTo("SURVIVED")));
    }

    @Test
    void serializesLineNumber() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail().withLineNumber(101).build();

        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String actual = underTest.serialize(results, locator);

        // lineNumber must be a JSON number, since it is compared against the integer 101.
        assertThat(actual, hasJsonPath("results.[0].lineNumber", equalTo(101)));
    }

    @Test
    void serializesDescription() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail().withDescription("a description").build();

        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String actual = underTest.serialize(results, locator);

        assertThat(actual, hasJsonPath("results.[0].description", equalTo("a description")));
    }

    @Test
    void serializesFilename() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail().withFilename("SomeJava.java").build();

        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String actual = underTest.serialize(results, locator);

        assertThat(actual, hasJsonPath("results.[0].filename", equalTo("SomeJava.java")));
    }

    @Test
    void serializesMutatedClass() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail()
                .withId(aMutationId().withLocation(aLocation().withClass(fromString("com.foo.Bar")))).build();

        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String actual = underTest.serialize(results, locator);

        // The mutated class is written as its dotted name, as built with ClassName.fromString.
        assertThat(actual, hasJsonPath("results.[0].mutatedClass", equalTo("com.foo.Bar")));
    }

    @Test
    void serializesMutator() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail()
                .withId(aMutationId().withMutator("theMutator")).build();

        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String actual = underTest.serialize(results, locator);

        assertThat(actual, hasJsonPath("results.[0].mutator", equalTo("theMutator")));
    }

    @Test
    void serializesMethodName() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail()
                .withId(aMutationId().withLocation(aLocation().withMethod("theMethod"))).build();

        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String actual = underTest.serialize(results, locator);

        assertThat(actual, hasJsonPath("results.[0].methodName", equalTo("theMethod")));
    }

    @Test
    void serializesMethodDescriptor() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail()
                .withId(aMutationId().withLocation(aLocation().withMethodDescription("V(I)"))).build();

        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String actual = underTest.serialize(results, locator);

        // The key checked is methodDesc, not the longer name used in the test method's name.
        assertThat(actual, hasJsonPath("results.[0].methodDesc", equalTo("V(I)")));
    }

    @Test
    void deserializesFileName() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail().withFilename("SomeJava.java").build();

        final ClassMutationResults
                results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String json = underTest.serialize(results, locator);

        // Round trip: the text produced by serialize is fed straight back to deserialize, and the
        // filename must survive.
        assertThat(underTest.deserialize(json).getFileName(), equalTo("SomeJava.java"));

    }

    @Test
    void deserializesClass() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail()
                .withId(aMutationId().withLocation(aLocation().withClass(fromString("com.foo.Bar"))))
                .build();

        final ClassMutationResults results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String json = underTest.serialize(results, locator);

        // Compared against a ClassName rather than a string, so deserialize must rebuild an equal
        // ClassName value.
        assertThat(underTest.deserialize(json).getMutatedClass(), equalTo(fromString("com.foo.Bar")));

    }

    @Test
    void deserializesMethodName() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail()
                .withId(aMutationId()
                        .withLocation(aLocation().withMethod("theMethod"))).build();

        final ClassMutationResults results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String json = underTest.serialize(results, locator);

        assertThat(deserialiseFirstResult(json).getDetails().getId().getLocation().getMethodName(), equalTo
                ("theMethod"));
    }

    @Test
    void deserializesMethodDesc() {
        final MutationDetails md = MutationDetailsMother.aMutationDetail()
                .withId(aMutationId()
                        .withLocation(aLocation().withMethodDescription("V(III)")))
                .build();

        final ClassMutationResults results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        final String json = underTest.serialize(results, locator);

        assertThat(deserialiseFirstResult(json).getDetails().getId().getLocation().getMethodDesc(), equalTo
                ("V(III)"));
    }

    @Test
    void deserializesListsOfResults() throws IOException {
        final MutationDetails md = MutationDetailsMother.aMutationDetail()
                .build();

        final ClassMutationResults results = aClassResult(org.pitest.mutationtest.DetectionStatus.SURVIVED, md);

        // Wraps one serialized class result in a classResults array to form a document by hand.
        // This checks that the per-class output of serialize can stand as an element of the
        // document form read from a stream.
        final String json = "{ \"" + "classResults" + "\" : [" + underTest.serialize(results, locator) + "] }";

        // The stream overload returns a whole MutationsDocument, unlike the string overload used
        // in the tests above.
        final MutationsDocument actual = underTest.deserialize(asStream(json));

        assertThat(actual.getClassResults(), hasSize(1));
    }

    @Test
    void serialisedAndDeserializesFullDocument() throws IOException {
        final MutationsDocument doc = new MutationsDocument();
        // Only text and url are asserted after the round trip. The third constructor argument is
        // never checked.
        doc.setMessages(asList(new Message("text", "url", 42)));

        final String serialized = underTest.serialize(doc);

        // The serialized text is encoded as UTF-8 bytes to match the stream overload of
        // deserialize.
        final MutationsDocument actual = underTest.deserialize(new ByteArrayInputStream(serialized.getBytes(UTF_8)));

        // Uses the one-argument AssertJ assertThat, picked by arity over the two-argument Hamcrest
        // form used in the other tests.
        assertThat(actual.getMessages().get(0).getText()).isEqualTo("text");
        assertThat(actual.getMessages().get(0).getUrl()).isEqualTo("url");
    }

    private InputStream asStream(final String json) {
        // Encodes as UTF-8, the same charset used for the document round trip.
        return new ByteArrayInputStream(json.getBytes(UTF_8));
    }

    private MutationResult deserialiseFirstResult(final String json) {
        // Takes the first mutation from the deserialized result's iterator. The tests using it
        // serialize one mutation, so that is the only one.
        return underTest.deserialize(json).getMutations().iterator().next();
    }

}
