package mvn;

import mvn.core.MachineRunner;

/**
 * Classe MvnPcs e o ponto de entrada da máquina mvnPCS.
 * 
 * @see mvn.core.MachineRunner
 */
public class MvnPcs {

	public static void main(String[] args) {
		// The constructor registers no devices; Machine.reset does that through initDevices.
		Machine machine = new Machine();

		MachineRunner runner = new MachineRunner(machine);
		runner.run();
	}
}
