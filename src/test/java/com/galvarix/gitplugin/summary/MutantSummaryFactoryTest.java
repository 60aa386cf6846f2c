/*
 * Tests MutantSummaryFactory as a pitest listener plugin: that PluginServices discovers it on the
 * tool classpath, its name, description and on-by-default flag, and the listener it builds.
 * Listener tests pass a mocked ResultOutputStrategy through args(), so the test can check which
 * file the factory asks for and capture what the listener writes.
 */
package com.galvarix.gitplugin.summary;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.pitest.mutationtest.ListenerArguments;
import org.pitest.mutationtest.MutationResultListener;
import org.pitest.mutationtest.config.PluginServices;
import org.pitest.util.ResultOutputStrategy;

import static com.galvarix.gitplugin.Util.notUsed;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class MutantSummaryFactoryTest {

    /**
     * A new mock is made for each test instance; unless a test stubs it, createWriterForFile
     * returns null.
     */
    private final ResultOutputStrategy outputStrategy = mock(ResultOutputStrategy.class);

    @Test
    void pluginIsDiscovered() {
        PluginServices plugins = PluginServices.makeForContextLoader();

        // The plugin iterable is turned into a stream so the factory can be picked out by type;
        // the test passes if any entry is one.
        Optional<MutantSummaryFactory> actual = StreamSupport.stream(plugins.findToolClasspathPlugins().spliterator(), false)
                .filter(p -> p instanceof MutantSummaryFactory)
                .map(MutantSummaryFactory.class::cast)
                .findAny();

        assertThat(actual).isPresent();
    }

    @Test
    void isOnByDefault() {
        MutantSummaryFactory underTest = new MutantSummaryFactory();

        assertThat(underTest.provides().isOnByDefault()).isTrue();
    }

    @Test
    void hasSensibleName() {
        MutantSummaryFactory underTest = new MutantSummaryFactory();

        assertThat(underTest.name()).isEqualTo("mutantSummary");
    }

    @Test
    void hasSensibleDescription() {
        MutantSummaryFactory underTest = new MutantSummaryFactory();

        assertThat(underTest.description()).isEqualTo("Mutant summary plugin");
    }

    @Test
    void createsFileNamedSummaryDotMd() {
        MutantSummaryFactory underTest = new MutantSummaryFactory();

        underTest.getListener(notUsed(), args());

        // Only the requested file name is checked here; the unstubbed mock hands the factory a
        // null writer.
        verify(outputStrategy).createWriterForFile("summary.md");
    }

    @Test
    void listenerAlwaysProducesOutput() {
        // write to a stream we can access later to check listener actually ran
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // OutputStreamWriter buffers its output, so bytes reach bos only if runEnd flushes or
        // closes the writer.
        Writer out = new OutputStreamWriter(bos);
        when(outputStrategy.createWriterForFile(anyString())).thenReturn(out);
        MutantSummaryFactory underTest = new MutantSummaryFactory();

        MutationResultListener listener = underTest.getListener(notUsed(), args());
        // we didn't 'do' anything so we should get an empty message rendered
        listener.runEnd();

        // Any bytes at all pass, since with no results handled the listener still renders its
        // empty summary.
        assertThat(bos.toByteArray()).isNotEmpty();
    }

    private ListenerArguments args() {
        // The mocked output strategy is the only argument these assertions observe; the long value
        // is zero and the flag false.
        return new ListenerArguments(outputStrategy, notUsed(), notUsed(), notUsed(), 0L, false, notUsed(), Collections.emptyList());
    }


}
