/*
 * Keeps a registry of I/O devices, each stored under a string key "type.unit" built from its
 * device type and control unit number. initDevices clears the registry and fills it either from
 * the text file disp.lst, instantiating each listed class by reflection, or with a default monitor
 * and keyboard. writeDevice and readDevice look a device up by the same key and pass one Byte to
 * or from it. registerDevice and removeDevice change the registry directly, and toString prints it
 * as a table.
 */
package mvn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import mvn.core.DeviceException;
import mvn.io.KeyboardDevice;
import mvn.io.MonitorDevice;

/**
 * A classe <code>DeviceManager</code> gerencia os dispositivos de I/O.
 * 
 */
public final class DeviceManager {

	/**
	 * Estrutura de registro dos dispositivos.
	 */
	private HashMap devices;

	/**
	 * Constroi um objeto do tipo <code>DeviceManager</code> e inicializa a
	 * estrutura de registro dos dispositivos.
	 */
	public DeviceManager() {
		devices = new HashMap();
	}

	/**
	 * Registra um dispositivo.
	 * 
	 * @param type
	 *            tipo de dispositivo
	 * @param com
	 *            unidade de controle
	 * @param dispositivo
	 *            dispositivo
	 * @throws DeviceException
	 *             caso ocorre algum problema na operacao
	 */
	public final void registerDevice(int type, int com, Device dispositivo)
			throws DeviceException {

		// Accepted types are 0 to 15, since 0x10 itself is rejected.
		if (type < 0 || type >= 0x10) {
			throw new DeviceException("Tipo de dispositivo invalido [0; 16]");
		}

		// Accepted control units are 0 to 255.
		if (com < 0 || com >= 0x100) {
			throw new DeviceException(
					"Posicao da unidade logica invalida [0; 256]");
		}

		if (dispositivo == null) {
			throw new DeviceException("Dispositivo invalido");
		}

		// For example, type 1 and unit 0 give the key "1.0"; registering again with the same key
		// replaces the earlier device.
		String dispositivoID = new StringBuilder(String.valueOf(type)).append(
				".").append(com).toString();

		devices.put(dispositivoID, dispositivo);
	}

	/**
	 * Remove um dispositivo.
	 * 
	 * @param type
	 *            tipo de dispositivo
	 * @param com
	 *            unidade de controle
	 * @throws DeviceException
	 *             caso ocorre algum problema na operacao
	 */
	public final void removeDevice(int type, int com) throws DeviceException {
		// No range check is done here; the key only has to match the format registerDevice uses.
		String dispositivoID = new StringBuilder(String.valueOf(type)).append(
				".").append(com).toString();

		if (devices.containsKey(dispositivoID) == false) {
			throw new DeviceException(new StringBuilder(
					"Dispositivo nao encontrado. Tipo: ").append(type).append(
					" Unidade Logica: ").append(com).toString());
		}

		devices.remove(dispositivoID);
	}

	/**
	 * Inicializa o padrão de dispositivos de I/O da máquina.
	 * 
	 * @throws DeviceException
	 *             caso ocorre algum problema na operacao
	 */
	public final void initDevices() throws DeviceException {

		// destruos dispsitivos caso exista algum
		devices.clear();

		File arquivoDispositivos = new File("disp.lst");
		if (arquivoDispositivos.exists() && arquivoDispositivos.canRead()) {
			System.out
					.println("Inicializacao padrao de dispositivos baseada em arquivo: disp.lst");
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(
						arquivoDispositivos));
				try {
					String linha;
					int numerolinha = 0;
					while ((linha = reader.readLine()) != null) {
						numerolinha++;
						// Every error raised for one line is caught below and printed, so a bad
						// line skips only that device and reading continues with the next line.
						try {
							int tipo = 0;
							int controle = 0;
							String token;
							Constructor construtor = null;
							Object[] argumentos = null;
							int numeroToken = 0;
							// Tokens are separated by whitespace; token 1 is the type, token 2 the
							// control unit, token 3 the class name, and tokens 4 and up are
							// constructor arguments.
							StringTokenizer tokenizer = new StringTokenizer(
									linha);

							while (tokenizer.hasMoreTokens()) {
								numeroToken++;
								token = tokenizer.nextToken();

								// A token starting with ';' ends the line as a comment, so a line
								// that starts with ';' registers nothing.
								if (token.charAt(0) == ';') {
									break;
								}

								int numero = 0;
								// Only the first two tokens are parsed as decimal integers.
								if (numeroToken < 3) {
									try {
										numero = Integer.parseInt(token);
									} catch (NumberFormatException e) {
										throw new DeviceException(
												new StringBuilder("Erro na linha ")
														.append(numerolinha)
														.append(" argumento ")
														.append(numeroToken)
														.append(
																", e esperado numero.")
														.toString());
									}
								}

								switch (numeroToken) {
								case 1: // tipo
									tipo = numero;
									break;

								case 2: // controle
									controle = numero;
									break;

								case 3: // nome da classe
									try {
										Class deviceClass = Class
												.forName(token);
										if (!Device.class
												.isAssignableFrom(deviceClass)) {
											throw new DeviceException(
													new StringBuilder(
															"Erro na linha ")
															.append(
																	numerolinha)
															.append(
																	" argumento ")
															.append(
																	numeroToken)
															.append(
																	", classe ")
															.append(token)
															.append(
																	" nao implementa ")
															.append(
																	Device.class
																			.getName())
															.toString());
										}
										// Arguments are matched against the parameter list of the
										// first constructor returned by getConstructors.
										construtor = deviceClass
												.getConstructors()[0];
									} catch (ClassNotFoundException ex) {
										throw new DeviceException(
												new StringBuilder("Erro na linha ")
														.append(numerolinha)
														.append(" argumento ")
														.append(numeroToken)
														.append(", classe ")
														.append(token)
														.append(
																" nao encontrada")
														.toString());
									}

									break;

								// argumentos
								default:
									// Token 4 fills parameter 0; for "1 0 SomeClass a.txt 5",
									// "a.txt" goes to parameter 0 and "5" to parameter 1.
									int posicao = numeroToken - 4;
									Class[] parametros = construtor
											.getParameterTypes();
									// Tokens beyond the constructor's parameter count are ignored.
									if (parametros.length > posicao) {
										if (argumentos == null) {
											// The array is sized to the full parameter list, so
											// parameters with no token, or of a type not handled
											// below, stay null.
											argumentos = new Object[parametros.length];
										}
										try {
											Class parametro = parametros[posicao];
											// Each token is converted by the parameter's declared
											// type; boxed values are unboxed by newInstance for
											// primitive parameters.
											if (parametro == String.class) {
												argumentos[posicao] = token;
											} else if (parametro == char.class) {
												// Only the first character of the token is used for
												// a char parameter.
												argumentos[posicao] = Character
														.valueOf(token
																.charAt(0));
											} else if (parametro == short.class) {
												argumentos[posicao] = Short
														.valueOf(token);
											} else if (parametro == int.class) {
												argumentos[posicao] = Integer
														.valueOf(token);
											} else if (parametro == float.class) {
												argumentos[posicao] = Float
														.valueOf(token);
											} else if (parametro == double.class) {
												argumentos[posicao] = Double
														.valueOf(token);
											} else if (parametro == boolean.class) {
												argumentos[posicao] = Boolean
														.valueOf(token);
											}

										} catch (Exception e) {
											// A conversion failure, such as "abc" for an int
											// parameter, becomes a DeviceException naming the line
											// and argument.
											throw new DeviceException(
													new StringBuilder(
															"Erro linha ")
															.append(
																	numerolinha)
															.append(
																	" arg. ")
															.append(
																	numeroToken)
															.append(" - ")
															.append(construtor)
															.toString());
										}

									}
									break;
								}
							}

							try {
								// The constructor stays null when the line is empty, is only a
								// comment or has fewer than three tokens, so nothing is registered
								// for it.
								if (construtor != null) {
									// registerDevice also checks the type and unit ranges here.
									// When there were no argument tokens, argumentos is null,
									// which newInstance accepts for a constructor without
									// parameters.
									registerDevice(tipo, controle,
											(Device) construtor
													.newInstance(argumentos));
								}

							} catch (InstantiationException ex) {
								throw new DeviceException(new StringBuilder(
										"erro disp. linha ").append(numerolinha)
										.append(" - ").append(construtor)
										.toString(), ex);
							} catch (IllegalAccessException ex) {
								throw new DeviceException(new StringBuilder(
										"erro disp. linha ").append(numerolinha)
										.append(" - ").append(construtor)
										.toString(), ex);
							} catch (IllegalArgumentException ex) {
								throw new DeviceException(new StringBuilder(
										"erro disp. linha ").append(numerolinha)
										.append(" - ").append(construtor)
										.toString(), ex);
							} catch (InvocationTargetException ex) {
								throw new DeviceException(new StringBuilder(
										"erro disp. linha ").append(numerolinha)
										.append(" - ").append(construtor)
										.toString(), ex);
							}
						} catch (DeviceException ex) {
							// Per-line failures are reported on standard error only; initDevices
							// itself does not fail because of them.
							System.err.println(ex.getMessage());
						}
					}

				} finally {
					// The reader is closed even when reading stops with an exception.
					reader.close();
				}
			} catch (IOException e) {
				// A read or open error ends initialization; devices registered from earlier lines
				// stay in the registry.
				throw new DeviceException(e);
			}
		} else {
			// sem arquivo disp.lst
			System.out.println("Inicializacao padrao de dispositivos");
			// Without a readable disp.lst, the monitor is registered as type 1 and the keyboard as
			// type 0, both on unit 0.
			registerDevice(1, 0x0, new MonitorDevice());
			registerDevice(0, 0x0, new KeyboardDevice());
		}
	}

	/**
	 * Escreve um byte em um dispositivo.
	 * 
	 * @param type
	 *            tipo de dispositivo
	 * @param com
	 *            unidade de controle
	 * @param data
	 *            byte que sera gravado em um dispositivo
	 * @throws DeviceException
	 *             caso ocorre algum problema na operacao
	 */
	public final void writeDevice(int type, int com, Byte data)
			throws DeviceException {
		// The key must match the "type.unit" format used by registerDevice, or the device is
		// reported as not found.
		String id = new StringBuilder(String.valueOf(type)).append(".").append(
				com).toString();
		if (devices.containsKey(id)) {
			Device dispositivo = (Device) devices.get(id);
			dispositivo.write(data);

		} else { // dispositivos desconhecido
			throw new DeviceException(
					new StringBuilder("Dispositivo nao encontrado [tipo: ")
							.append(type).append("] [unidade de controle: ")
							.append(com).append("]").toString());
		}
	}

	/**
	 * Le um byte de um dispositivo.
	 * 
	 * @param type
	 *            tipo de dispositivo
	 * @param com
	 *            unidade de controle
	 * @return Byte
	 *         byte lido de um dispositivo
	 * @throws DeviceException
	 *             caso ocorre algum problema na operacao
	 */
	public final Byte readDevice(int type, int com) throws DeviceException {
		Byte data = new Byte(0);
		String id = new StringBuilder(String.valueOf(type)).append(".").append(
				com).toString();

		// verifica se o dispositivo existe
		if (devices.containsKey(id)) {
			Device dispositivo = (Device) devices.get(id);
			// copy returns a new Byte with the same bits, so later changes to the caller's value
			// do not reach the Byte instance the device returned.
			data = dispositivo.read().copy();
		} else {
			throw new DeviceException(
					new StringBuilder("Dispositivo nao encontrado [tipo: ")
							.append(type).append("] [unidade de controle: ")
							.append(com).append("]").toString());
		}
		return data;
	}

	/**
	 * Retorna representacao em String da lista de dispositivos.
	 * 
	 * @return String
	 *         representacao dos dispositivos
	 */
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Tipo   UC   Dispositivo\n");
		buffer.append("---------------------------------");
		// HashMap iteration order is unspecified, so rows are not sorted by type or unit.
		Iterator iterator = devices.entrySet().iterator();
		while (iterator.hasNext()) {
			buffer.append('\n');
			Map.Entry entry = (Map.Entry) iterator.next();
			String id = (String) entry.getKey();
			// The key is split back on '.' to recover the type and unit columns.
			StringTokenizer t = new StringTokenizer(id, ".");
			buffer.append(' ');
			buffer.append(t.nextToken());

			buffer.append("     ");
			buffer.append(t.nextToken());

			buffer.append("    ");
			Device dev = (Device) entry.getValue();

			// Devices other than the monitor and keyboard also have their own toString output
			// appended directly after the class name.
			buffer.append(dev.getClass().getSimpleName());
			// temos uma info especifica
			if (dev instanceof MonitorDevice || dev instanceof KeyboardDevice) {
				// nao faz nada
			} else {
				buffer.append(dev);
			}
		}

		return buffer.toString();
	}
}
