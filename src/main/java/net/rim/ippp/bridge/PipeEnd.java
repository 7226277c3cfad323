package net.rim.ippp.bridge;

/**
 * A point-to-point bi-directional connection of a pair of <I>input-output</I>
 * streams used by the system to provide end-to-end communication between service.
 * Each pipe end coordinates <I>link</I> operation on its peer pipe
 * end, and presents an <I>input-output</I> streams as operation targets
 * of its associated pipe end for subsequent reading and writing.
 */
public class PipeEnd {
	private String name;
	private PipedInput input;
	private PipedOutput output;
	private boolean connected;

	private static final String PIPE_NAME_PREFIX = "PipeEnd ";

    /**
     * Each end owns its own input and output, named "PipeEnd <name>in" and "PipeEnd <name>out".
     * They stay unconnected until link.
     */
    public PipeEnd(String name) throws Throwable{
		super();
		setName(name);
        setInput(new PipedInput(PIPE_NAME_PREFIX + getName() + "in"));
        setOutput(new PipedOutput(PIPE_NAME_PREFIX + getName() + "out"));
        setConnected(false);
	}

	/**
	 * Perform <I>link</I> operation in a synchronized manner, so the
	 * operation can be ensured to be atomic.
	 */
    synchronized public void link(PipeEnd pipe) throws Throwable {
        // Cross-wires the pair: this input receives what the peer's output writes, and this output
        // feeds the peer's input. Each connect also completes the peer side, so the peer needs no
        // link call. Only this end is locked. Linking to a different peer after the first link
        // throws.
        getInput().connect(pipe.getOutput());
		getOutput().connect(pipe.getInput());
		setConnected(true);
		pipe.setConnected(true);
	}

    public String getName() {
        return name;
    }

    public PipedInput getInput() {
        return input;
    }

    public PipedOutput getOutput() {
        return output;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInput(PipedInput input) {
        this.input = input;
    }

    public void setOutput(PipedOutput output) {
        this.output = output;
    }
}
