package std.datasource.implementations;

import java.util.HashMap;
import java.util.Map;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;

/**
 * Builds a data source that passes everything to another one while mapping it: values of query
 * filters on their way in, fields of the resulting DTOs on their way out, and abstractions, which
 * are wrapped. Abstractions that are not piped are not offered, since their arguments would not
 * be mapped.
 */
public final class PipedDataSourceBuilder {

    private final DataSource mDelegate;
    private final Map<Class<?>, Function<Object, Object>> mIn = new HashMap<>();
    private final Map<Class<?>, Function<Object, Object>> mOut = new HashMap<>();
    private final Map<Class<?>, Function<Object, Object>> mAbstractions = new HashMap<>();
    private Function<DTO, DTO> mOutDTO = dto -> dto;

    private PipedDataSourceBuilder(DataSource delegate) {
        mDelegate = delegate;
    }

    public static PipedDataSourceBuilder createPipe(DataSource delegate) {
        return new PipedDataSourceBuilder(delegate);
    }

    /**
     * Maps the values of filter conditions on the field before the query reaches the delegate.
     */
    @SuppressWarnings("unchecked")
    public <V, F extends Field<V>> PipedDataSourceBuilder pipeInField(Class<F> field, Function<V, V> mapper) {
        mIn.put(field, (Function<Object, Object>) (Function<?, ?>) mapper);
        return this;
    }

    /**
     * Maps the field of the DTOs the delegate delivers; the field must be an
     * {@link std.datasource.abstractions.dao.ImmutableDataTransfer}, whose setValue makes the
     * new one.
     */
    @SuppressWarnings("unchecked")
    public <V, F extends Field<V>> PipedDataSourceBuilder pipeOutField(Class<F> field, Function<V, V> mapper) {
        mOut.put(field, (Function<Object, Object>) (Function<?, ?>) mapper);
        return this;
    }

    /**
     * Maps each DTO the delegate delivers as a whole, after its piped fields (e.g. to add fields).
     */
    public PipedDataSourceBuilder pipeOutDTO(Function<DTO, DTO> mapper) {
        mOutDTO = mapper;
        return this;
    }

    /**
     * Offers the abstraction, made by the factory from the delegate's one.
     */
    @SuppressWarnings("unchecked")
    public <T> PipedDataSourceBuilder pipeAbstraction(Class<T> abstraction, Function<T, T> factory) {
        mAbstractions.put(abstraction, (Function<Object, Object>) (Function<?, ?>) factory);
        return this;
    }

    public DataSource create() {
        return new Piped(mDelegate, new HashMap<>(mIn), new HashMap<>(mOut), new HashMap<>(mAbstractions), mOutDTO);
    }

    private static final class Piped implements DataSource {
        private final DataSource mDelegate;
        private final Map<Class<?>, Function<Object, Object>> mIn;
        private final Map<Class<?>, Function<Object, Object>> mOut;
        private final Map<Class<?>, Function<Object, Object>> mAbstractions;
        private final Function<DTO, DTO> mOutDTO;

        Piped(DataSource delegate, Map<Class<?>, Function<Object, Object>> in, Map<Class<?>, Function<Object, Object>> out,
              Map<Class<?>, Function<Object, Object>> abstractions, Function<DTO, DTO> outDTO) {
            mDelegate = delegate;
            mIn = in;
            mOut = out;
            mAbstractions = abstractions;
            mOutDTO = outDTO;
        }

        @Override
        public String getId() {
            return mDelegate.getId();
        }

        @Override
        public Capabilities getCapabilities() {
            return mDelegate.getCapabilities();
        }

        @Override
        public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> callback) {
            return mDelegate.execute(isolationLevel, tx -> callback.apply(new PipedTransaction(tx)));
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private DTO mapOut(DTO dto) {
            final DTOBuilder b = DTOBuilder.define(dto);
            for (Map.Entry<Class<?>, Function<Object, Object>> e : mOut.entrySet()) {
                final Result<?, DSErr> f = dto.getAbstraction(e.getKey());
                if (f.isOk() && f.get() instanceof std.datasource.abstractions.dao.ImmutableDataTransfer) {
                    final std.datasource.abstractions.dao.ImmutableDataTransfer idt = (std.datasource.abstractions.dao.ImmutableDataTransfer) f.get();
                    try {
                        b.put((Class) e.getKey(), idt.setValue(e.getValue().apply(idt.getValue())));
                    } catch (IllegalArgumentException outside) {
                        // a value outside the piped tree (the parent of its root) has no form in it
                        b.remove(e.getKey());
                    }
                }
            }
            return mOutDTO.apply(b.create());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private DSQuery.Query mapIn(DSQuery.Query query) {
            final DSQuery.FilterBuilder fb = DSQuery.FilterBuilder.declare();
            for (DSQuery.Condition c : query.getFilter().getConditions()) {
                final Function<Object, Object> m = mIn.get(c.getField());
                fb.where((Class) c.getField()).is(m != null ? m.apply(c.getValue()) : c.getValue());
            }
            return DSQuery.Query.create(query.getMaster().asNullable(), query.getProjection(), fb.finish(), query.getSorting());
        }

        private final class PipedTransaction implements DataSourceTransaction {
            private final DataSourceTransaction mTx;

            PipedTransaction(DataSourceTransaction tx) {
                mTx = tx;
            }

            @Override
            public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
                final Function<Object, Object> factory = mAbstractions.get(abstraction);
                if (factory == null) {
                    return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "not offered: " + abstraction.getSimpleName()));
                }
                return mTx.getAbstraction(abstraction).map(a -> abstraction.cast(factory.apply(a)));
            }

            @Override
            public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
                return mTx.query(mapIn(query)).map(it -> new Iterator<DTO>() {
                    @Override
                    public Result<Long, DSErr> move(long count) {
                        return it.move(count);
                    }

                    @Override
                    public Result<DTO, DSErr> getCurrent() {
                        return it.getCurrent().map(Piped.this::mapOut);
                    }
                });
            }
        }
    }
}
